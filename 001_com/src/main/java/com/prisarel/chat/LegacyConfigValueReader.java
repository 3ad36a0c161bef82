package com.prisarel.chat;

import java.util.List;

/**
 * Typed accessors over a setting whose first argument is the key and whose source holds the
 * default; every method assumes this is a ConfigSetting.
 */
public interface LegacyConfigValueReader {

    String[] getArgs();

    Object getSource();

    default String getString() {
        // Uses the source itself as the fallback string.
        return ((ConfigSetting) this).getStringOr((String) ((ConfigSetting) this).getSource());
    }

    default String getStringOr(String def) {
        // Converts args[0], returning def when conversion fails or the value is missing.
        return ChatSettings.converter.convertString(((ConfigSetting) this).getArgs()[0], def);
    }

    // Some argument indexes are computed from the lengths of decoded strings
    default boolean getBooleanOr(boolean def) {
        return ChatSettings.converter.convertBoolean(((ConfigSetting) this).getArgs()[(0xe2 ^ 0x9a ^ (0xf4 ^ 0xc7))
                & (170 + 134 - 272 + 180 ^ 57 + 28 - -55 + 19
                ^ -MaskedText.decrypt("\u04dc", (byte) 23, 71).length())], def);
    }

    default List<String> getStringList() {
        return ((ConfigSetting) this).getStringListOr((List) ((ConfigSetting) this).getSource());
    }

    default List<String> getStringListOr(List<String> def) {
        return ChatSettings.converter.convertStringList(((ConfigSetting) this).getArgs()[(0x21 ^ 0x6a
                ^ KeyedText.decode("\u009f\u00a0", (byte) 121, 65).length())
                & (0xe ^ 0xa ^ (0x26 ^ 0x6b)
                ^ -CipherText.unmask("\u03d5", (byte) 121, 68).length())], def);
    }

    default List<?> getListOr(List<?> def) {
        return ChatSettings.converter.convertList(((ConfigSetting) this).getArgs()[0], def);
    }

    default List<Integer> getIntList() {
        return ((ConfigSetting) this).getIntListOr((List) ((ConfigSetting) this).getSource());
    }

    default List<Integer> getIntListOr(List<Integer> def) {
        return ChatSettings.converter.convertIntList(((ConfigSetting) this).getArgs()[0], def);
    }

    default short getShort() {
        // The source must be a non-null Short, or unboxing throws.
        return ((ConfigSetting) this).getShortOr(((Short) ((ConfigSetting) this).getSource()).shortValue());
    }

    default short getShortOr(short def) {
        return ChatSettings.converter.convertShort(((ConfigSetting) this).getArgs()[0], def);
    }

    default int getInt() {
        // The source must be a non-null Integer, or unboxing throws.
        return ((ConfigSetting) this).getIntOr(((Integer) ((ConfigSetting) this).getSource()).intValue());
    }

    default int getIntOr(int def) {
        return ChatSettings.converter.convertInt(((ConfigSetting) this).getArgs()[0], def);
    }

    default long getLong() {
        // The source must be a non-null Long; an Integer source throws ClassCastException.
        return ((ConfigSetting) this).getLongOr(((Long) ((ConfigSetting) this).getSource()).longValue());
    }

    default long getLongOr(long def) {
        return ChatSettings.converter.convertLong(((ConfigSetting) this).getArgs()[0], def);
    }

    default double getDouble() {
        // The source must be a non-null Double; an Integer source throws ClassCastException.
        return ((ConfigSetting) this).getDoubleOr(((Double) ((ConfigSetting) this).getSource()).doubleValue());
    }

    default double getDoubleOr(double def) {
        return ChatSettings.converter.convertDouble(((ConfigSetting) this).getArgs()[(83 + 41 - 106 + 148
                ^ 34 + 25 - -88 + 34) & (0x20 ^ 0x40 ^ (0xe1 ^ 0x92)
                ^ -KeyedText.decrypt("\u04dc", (byte) 33, 71).length())], def);
    }

}
