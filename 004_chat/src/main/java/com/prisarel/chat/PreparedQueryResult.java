package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Represents an {@link SqlStore} of a {@link ResultSet}.
 */
public class PreparedQueryResult extends SqlStore<ResultSet> {

    private final PreparedStatement statement;

    PreparedQueryResult(Database2 database, Connection connection, PreparedStatement statement, ResultSet resultSet) {
        super(database, connection, resultSet);
        this.statement = statement;
    }

    /**
     * Closes the result set before its statement, then hands the connection back to the database
     * rather than closing it.
     */
    @Override
    public void close() throws SQLException {
        try {
            try {
                getResultSet().close();
            } finally {
                statement.close();
            }
        } finally {
            // Reached even if either close throws, so the connection is always released.
            database.release(connection);
        }
    }
}
