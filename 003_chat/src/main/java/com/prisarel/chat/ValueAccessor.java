/*
 * Gives typed reads of a value keyed by a Rank, and the no-argument overloads use the accessor's
 * own key. Every getter goes through getRaw. getRaw asks ValueResolver for the value, falls back
 * to getDefault, and throws IllegalArgumentException when both are null. The typed methods then
 * rely on an unchecked cast, so a stored value of the wrong type fails with ClassCastException in
 * the caller. String getters pass the stored template and the given parameters through
 * TextFormatter.formatTemplate.
 */
package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;

public interface ValueAccessor {
   ChatParams getSource();

   Rank getKey();

   default Object getValue() {
      return this.getObject(this.getKey());
   }

   default <T> T getRaw() {
      return this.getRaw(this.getKey());
   }

   default Object getObject(Rank key) {
      return this.getRaw(key);
   }

   default String formatString(Rank key, Object... params) {
      return TextFormatter.formatTemplate(this.getRaw(key), params);
   }

   default String getString(Object... params) {
      return this.formatString(this.getKey(), params);
   }

   default int getInt(Rank key) {
      return this.getRaw(key);
   }

   default int getInt() {
      return this.getInt(this.getKey());
   }

   default List<Integer> getIntegerList(Rank key) {
      return this.getRaw(key);
   }

   /**
    * Copies the formatted result into a new ArrayList, so the caller can change it without
    * affecting the stored list or the immutable one that formatList may return.
    */
   default List<String> getStringList(Rank key, Object... params) {
      return new ArrayList(this.formatList(key, params));
   }

   default List<Integer> getIntegerList() {
      return this.getIntegerList(this.getKey());
   }

   default List<String> getStringValues(Object... params) {
      return this.formatList(this.getKey(), params);
   }

   default List<Integer> copyIntegerList(Rank key) {
      return new ArrayList(this.getIntegerList(key));
   }

   default List<Integer> getIntegerListCopy() {
      return this.copyIntegerList(this.getKey());
   }

   default List<?> copyList(Rank key) {
      return new ArrayList(this.getList(key));
   }

   default List<?> copyList() {
      return this.copyList(this.getKey());
   }

   default boolean getBoolean(Rank key) {
      return this.getRaw(key);
   }

   default boolean getBoolean() {
      return this.getBoolean(this.getKey());
   }

   default List<?> getList(Rank key) {
      return this.getRaw(key);
   }

   default List<?> getList() {
      return this.getList(this.getKey());
   }

   default List<String> getStringList(Object... params) {
      return this.getStringList(this.getKey(), params);
   }

   /**
    * Without parameters, the stored list itself is returned. With parameters, each entry is
    * formatted, and a new immutable list is built only if at least one entry changed; otherwise
    * the original list is returned.
    */
   default List<String> formatList(Rank key, Object... params) {
      List<String> list = this.getRaw(key);
      if (params != null && params.length > 0) {
         String[] values = list.toArray(new String[0]);
         boolean formatted = false;

         for(int i = 0; i < values.length; ++i) {
            String value = values[i];
            String newValue = TextFormatter.formatTemplate(value, params);
            // Only records whether any entry differs after formatting; all entries are still
            // replaced, but the array is discarded if nothing changed.
            if (!formatted && !value.equals(newValue)) {
               formatted = true;
            }

            values[i] = newValue;
         }

         if (formatted) {
            return ImmutableLists.of(values);
         }
      }

      return list;
   }

   default double getDouble(Rank key) {
      return this.getRaw(key);
   }

   default double getDouble() {
      return this.getDouble(this.getKey());
   }

   default long getLong(Rank key) {
      return this.getRaw(key);
   }

   default long getLong() {
      return this.getLong(this.getKey());
   }

   default short getShort(Rank key) {
      return this.getRaw(key);
   }

   default short getShort() {
      return this.getShort(this.getKey());
   }

   // Resolves the value for the key, falling back to the default value when none is found.
   default <T> T getRaw(Rank key) {
      // A null from the resolver means no value was found, so getDefault is consulted only then
      // and a resolved value always wins.
      Object value = ValueResolver.resolve(this, key);
      if (value == null) {
         value = this.getDefault();
         if (value == null) {
            throw new IllegalArgumentException(StringDecoderHelper3.decode("\u01a7\u01c9\u01cb\u01c7\u01dc\u01d4\u01dd\u018a\u01e1\u01cd\u01d9\u01e3\u01d4\u0190\u01d4\u01d3\u01e1\u01e2\u01e4\u01ea\u0197\u01da\u01de\u019a\u01e9\u01f1\u01e9\u01ea\u01a0",
                  (byte) 114, 66));
         }
      }

      return (T) value;
   }

   /**
    * Ignores the given accessor and returns the fallback unchanged.
    */
   default Object withFallback(ValueAccessor key, Object fallback) {
      return fallback;
   }

   Object getDefault();

   int count();
}
