package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class provides a simple implementation of the {@link SqlDatabase} interface,
 * storing the database connection as a private field and reopening it when it is
 * missing or closed. It is abstract, as the {@link #openConnection()} method
 * must be implemented depending on the database provider.
 */
public abstract class ConnectionHolder implements SqlDatabase {
   /**
    * Guarded by this object's monitor; only synchronized methods touch it.
    */
   private Connection connection;

   protected ConnectionHolder() {
   }

   protected abstract Connection openConnection() throws SQLException;

   @Override
   public synchronized void reset() throws SQLException {
      if (this.connection != null) {
         this.connection.close();
         this.connection = null;
      }

   }

   @Override
   public void onConnected(Connection connection) {
   }

   @Override
   public synchronized Connection getConnection() throws SQLException {
      // Reopens lazily when the cached connection is missing or already closed, so callers never
      // get a closed one from here.
      if (this.connection == null || this.connection.isClosed()) {
         this.connection = this.openConnection();
      }

      return this.connection;
   }
}
