package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ManagedResultSet
extends ManagedResource<ResultSet> {

    private final PreparedStatement statement;

    ManagedResultSet(SqlDatabase database, Connection connection, PreparedStatement statement, ResultSet resultSet) {
        super(database, connection, resultSet);
        this.statement = statement;
    }

    /**
     * Closes the result set before its statement, then returns the connection; an exception from
     * either close does not skip the release.
     */
    @Override
    public void close() throws SQLException {
        ResultSet resultSet = getResource();
        try {
            resultSet.close();
        } finally {
            try {
                statement.close();
            } finally {
                // hand the connection back to the database
                database.releaseConnection(connection);
            }
        }
    }
}
