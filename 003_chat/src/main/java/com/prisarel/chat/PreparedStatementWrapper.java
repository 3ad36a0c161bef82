package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PreparedStatementWrapper extends DatabaseAccessor<PreparedStatement> {
   @Override
   public void close() throws SQLException {
      try {
         this.getHandle().close();
      } finally {
         this.database.release(this.connection);
      }
   }

   PreparedStatementWrapper(SqlDatabase sqlDatabase, Connection connection, PreparedStatement statement) {
      super(sqlDatabase, connection, statement);
   }
}
