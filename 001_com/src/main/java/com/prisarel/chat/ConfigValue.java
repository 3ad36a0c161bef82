package com.prisarel.chat;

import java.util.List;

public interface ConfigValue {

  /**
   * Get the value as a List.
   *
   * @return the List value.
   */
  default List<String> getStringList() {
    // Assumes every implementation is a ConfigSetting whose raw value is a List of Strings;
    // anything else throws ClassCastException.
    return ((ConfigSetting) this).decodeStringList((List<String>) ((ConfigSetting) this).rawValue());
  }

  /**
   * Resolve a String value.
   *
   * @param value the default value.
   * @return the resolved value.
   */
  default String resolveString(String value) {
    // Looks up by the first entry of the setting's string table, so the table must hold at least
    // one element.
    return ConfigManager.converter.convertString(((ConfigSetting) this).stringTable()[0], value);
  }

  /**
   * Get the value as a String.
   *
   * @return the String value.
   */
  default String getString() {
    // The raw value must be a String or null; a value of another type fails the cast before
    // decoding.
    return ((ConfigSetting) this).decodeString((String) ((ConfigSetting) this).rawValue());
  }

  /**
   * Resolve a boolean value.
   *
   * @param value the default value.
   * @return the resolved value.
   */
  default boolean resolveBoolean(boolean value) {
    // index derived from the length of the decoded marker
    return ConfigManager.converter.convertBoolean(((ConfigSetting) this)
        .stringTable()[0x4b & (0x4b ^ -OldStringDecoder.decode("\u04dc", (byte) 91, 70).length())], value);
  }

  /**
   * Resolve an Integer list value.
   *
   * @param value the default value.
   * @return the resolved value.
   */
  default List<Integer> resolveIntegerList(List<Integer> value) {
    return ConfigManager.converter.convertIntegerList(((ConfigSetting) this).stringTable()[0], value);
  }

  /**
   * Resolve a long value.
   *
   * @param value the default value.
   * @return the resolved value.
   */
  default long resolveLong(long value) {
    return ConfigManager.converter.convertLong(((ConfigSetting) this).stringTable()[0], value);
  }

  /**
   * Resolve a double value.
   *
   * @param value the default value.
   * @return the resolved value.
   */
  default double resolveDouble(double value) {
    // index derived from the length of the decoded marker
    return ConfigManager.converter.convertDouble(((ConfigSetting) this)
        .stringTable()[0x13 & (0x13 ^ -TextDecoder.decode("\u04dc", (byte) 114, 71).length())], value);
  }

  /**
   * Get the value as a List.
   *
   * @return the List value.
   */
  default List<?> getList() {
    return ((ConfigSetting) this).decodeList((List<?>) ((ConfigSetting) this).rawValue());
  }

  /**
   * Resolve an integer value.
   *
   * @param value the default value.
   * @return the resolved value.
   */
  default int resolveInt(int value) {
    // The given value is handed to the converter with the first table entry and acts as the
    // fallback.
    return ConfigManager.converter.convertInt(((ConfigSetting) this).stringTable()[0], value);
  }

  /**
   * Get the value as a boolean.
   *
   * @return the Boolean value.
   */
  default boolean getBoolean() {
    // A raw value that is not a Boolean fails the cast, and a null one reaches decodeBoolean as
    // null.
    return ((ConfigSetting) this).decodeBoolean((Boolean) ((ConfigSetting) this).rawValue());
  }

  /**
   * Get the value as a double.
   *
   * @return the double value.
   */
  default double getDouble() {
    // The raw value must be a Double exactly; an Integer stored in config fails this cast rather
    // than widening.
    return ((ConfigSetting) this).decodeDouble((Double) ((ConfigSetting) this).rawValue());
  }

  /**
   * Resolve a short value.
   *
   * @param value the default value.
   * @return the resolved value.
   */
  default short resolveShort(short value) {
    return ConfigManager.converter.convertShort(((ConfigSetting) this).stringTable()[0], value);
  }

  /**
   * Resolve a list value.
   *
   * @param value the default value.
   * @return the resolved value.
   */
  default List<?> resolveList(List<?> value) {
    return ConfigManager.converter.convertList(((ConfigSetting) this).stringTable()[0], value);
  }

  /**
   * Get the value as a short.
   *
   * @return the short value.
   */
  default short getShort() {
    // Same as the other getters: the raw value must already be a Short.
    return ((ConfigSetting) this).decodeShort((Short) ((ConfigSetting) this).rawValue());
  }

  /**
   * Returns its argument unchanged, with no cast or decoding.
   */
  default Object passThrough(Object raw) {
    return raw;
  }

  String[] getRawValue();
}
