/*
 * Bundles a query's ResultSet with the PreparedStatement and pooled Connection that produced it,
 * so that one close call frees all three.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StatementResultSet extends AbstractDatabaseStore<ResultSet> {

    private final PreparedStatement statement;

    StatementResultSet(Database source, Connection connection, PreparedStatement statement, ResultSet resultSet) {
        super(source, connection, resultSet);
        this.statement = statement;
    }

    @Override
    public void close() throws SQLException {
        // Nested finally blocks close the result set, then the statement, then return the
        // connection to its source. Each later step still runs if an earlier close throws.
        try {
            try {
                getValue().close();
            } finally {
                statement.close();
            }
        } finally {
            source.releaseConnection(connection);
        }
    }
}
