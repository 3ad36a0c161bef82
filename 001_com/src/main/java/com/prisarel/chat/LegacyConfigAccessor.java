package com.prisarel.chat;

import java.util.List;

public interface LegacyConfigAccessor {

  String[] getRawValues();

  default long getLongValue() { return ((ConfigValueAccessor) this).decodeLong(((Long) ((ConfigValueAccessor) this).getT()).longValue()); }

  default short getShortValue() { return ((ConfigValueAccessor) this).decodeShort(((Short) ((ConfigValueAccessor) this).getT()).shortValue()); }

  default double getDoubleValue() { return ((ConfigValueAccessor) this).decodeDouble(((Double) ((ConfigValueAccessor) this).getT()).doubleValue()); }

  default int getIntValue() { return ((ConfigValueAccessor) this).decodeInt(((Integer) ((ConfigValueAccessor) this).getT()).intValue()); }

  default List<?> getListValue() { return ((ConfigValueAccessor) this).decodeList((List) ((ConfigValueAccessor) this).getT()); }

  default String formatString() { return ((ConfigValueAccessor) this).decodeString((String) ((ConfigValueAccessor) this).getT()); }

  default short transformShort(short value) { return ChatConverters.converter.convertShort(((ConfigValueAccessor) this).stringTable()[0], value); }

  default double transformDouble(double value) {
    return ChatConverters.converter.convertDouble(((ConfigValueAccessor) this).stringTable()[19
        & (19 ^ -LengthMaskDecoder.decode("", (byte) 75, 70).length())], value);
  }

  default Object passThrough(Object value) { return value; }

  default long transformLong(long value) { return ChatConverters.converter.convertLong(((ConfigValueAccessor) this).stringTable()[0], value); }

  default boolean transformBoolean(boolean value) {
    return ChatConverters.converter.convertBoolean(((ConfigValueAccessor) this).stringTable()[75
        & (75 ^ -IndexMaskDecoder.decode("", (byte) 30, 68).length())], value);
  }

  default int transformInt(int value) { return ChatConverters.converter.convertInt(((ConfigValueAccessor) this).stringTable()[0], value); }

  default List<?> transformList(List<?> value) { return ChatConverters.converter.convertList(((ConfigValueAccessor) this).stringTable()[0], value); }

  default List<String> transformStringList(List<String> value) {
    return ChatConverters.converter.convertStringList(((ConfigValueAccessor) this).stringTable()[(75
        ^ LegacyStringDecoder3.decodeShift127("", (byte) 64, 67).length())
        & (73 ^ -ByteCountProbe.decodeKeyed("", (byte) 64, 71).length())], value);
  }

}
