/*
 * Abstracts reading and writing config-like sections by path: string lists, lists, keys, presence
 * checks, writes, unwrapping and loading from a File. Callers pass an opaque section object that
 * each implementation interprets.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface DataStore2 {
   List<String> getStringList(Object section, String path, List<String> defaults);

   boolean contains(Object section, String path);

   List<?> getList(Object section, String path, List<?> defaults);

   /**
    * Implementations that do not override this have no removal support and throw
    * UnsupportedOperationException.
    */
   default void remove(Object rootSection, String key) {
      throw new UnsupportedOperationException();
   }

   void put(Object section, String path, Object value);

   Set<String> getKeys(Object section, String path);

   Object unwrap(Object section);

   /**
    * Only works when the implementation is also a LegacyDataStorage; otherwise the cast fails with
    * ClassCastException.
    */
   default <T> T getAs(Object rootSection, Class<T> type) {
      return type.cast(((LegacyDataStorage)this).asConfig(rootSection));
   }

   Object load(File file);
}
