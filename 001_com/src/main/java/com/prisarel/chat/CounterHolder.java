package com.prisarel.chat;

class CounterHolder {

  private static int[] sizes;
  static int[] offsets;

  private static void initSizes() {
    ChatConstants.indices
        = new int[2];
    ChatConstants.indices[0]
        = ByteCountProbe.probeBytes("",
                                   (byte) 109,
                                   65)
            .length();
    ChatConstants.indices[1]
        = StringDecoder11.decodeShift949Alt("",
                                    (byte) 109,
                                    71)
            .length();
  }

}
