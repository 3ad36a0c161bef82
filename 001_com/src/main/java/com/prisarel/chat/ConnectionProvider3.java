/*
 * Declares a named SQL connection source with prepare and execute calls that take string
 * arguments, an optional onEnable hook, and close.
 */
package com.prisarel.chat;

import java.sql.Connection;

import lombok.NonNull;

public interface ConnectionProvider3 {
   Connection getConnection();

   default void onEnable() {
   }

   SqlDatabase2 prepareWith(@NonNull String sql, @NonNull String... args);

   void close();

   String getName();

   SqlDatabase2 executeWith(@NonNull String sql, @NonNull String... args);
}
