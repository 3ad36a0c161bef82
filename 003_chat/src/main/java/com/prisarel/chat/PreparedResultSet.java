package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PreparedResultSet extends ResourceWrapper<ResultSet> {

    private final PreparedStatement statement;

    PreparedResultSet(SqlDatabase database, Connection connection, PreparedStatement statement, ResultSet resultSet) {
        super(database, connection, resultSet);
        this.statement = statement;
    }

    /**
     * Closes the result set, then its statement, then hands the connection back; if an earlier
     * close throws, the later steps still run.
     */
    @Override
    public void close() throws SQLException {
        try {
            try {
                getResource().close();
            } finally {
                statement.close();
            }
        } finally {
            database.closeConnection(connection);
        }
    }

}
