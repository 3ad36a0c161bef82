/*
 * Pairs a PreparedStatement with the connection it came from, so closing the handle also returns
 * that connection to its Database2.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PreparedHandle extends SqlStore<PreparedStatement> {

    PreparedHandle(Database2 database, Connection connection, PreparedStatement statement) {
        super(database, connection, statement);
    }

    @Override
    public void close() throws SQLException {
        try {
            getStatement().close();
        } finally {
            // Placed in finally, so the connection is released even when closing the statement
            // throws.
            database.release(connection);
        }
    }

}
