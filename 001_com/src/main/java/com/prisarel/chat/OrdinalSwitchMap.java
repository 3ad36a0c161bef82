package com.prisarel.chat;

class OrdinalSwitchMap {

  static int[] switchIndex;

  private static int[] ordinals;

  static {
    ChatConstants.initOrdinals();
    ChatConstants.$SwitchMap$com$prisarel$chat$SwitchKind = new int[SwitchKind.values().length];
    try {
      ChatConstants.$SwitchMap$com$prisarel$chat$SwitchKind[SwitchKind.PRIMARY.ordinal()] =
          ChatConstants.ordinals[0];
    } catch (NoSuchFieldError ignored) {
      // The enum constant may be missing at runtime.
    }
    try {
      ChatConstants.$SwitchMap$com$prisarel$chat$SwitchKind[SwitchKind.SECONDARY.ordinal()] =
          ChatConstants.ordinals[1];
    } catch (NoSuchFieldError ignored) {
      // The enum constant may be missing at runtime.
    }
  }

  private static void initOrdinals() {

    ChatConstants.ordinals = new int[2];
    ChatConstants.ordinals[0] = LengthProbeG2.decodeOffset127Alt("", (byte) 36, 65).length();
    ChatConstants.ordinals[1] = LengthProbeG2.decodeOffset1212Alt("", (byte) 36, 70).length();
  }
}
