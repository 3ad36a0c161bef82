/*
 * Opens a JDBC Connection and supplies DatabaseAccess2, optionally for a given SqlDatabase2.
 */
package com.prisarel.chat;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseProvider6 {
   Connection openConnection();

   DatabaseAccess2 getAccess();

   DatabaseAccess2 getAccess(@NonNull SqlDatabase2 database);
}
