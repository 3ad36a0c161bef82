package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class QueryResult extends DatabaseAccessor<ResultSet> {

    private final PreparedStatement statement;

    QueryResult(SqlDatabase sqlHelper,
                Connection connection,
                PreparedStatement statement,
                ResultSet resultSet) {
        super(sqlHelper, connection, resultSet);
        this.statement = statement;
    }

    @Override
    public void close() throws SQLException {
        // Closed in reverse order of creation: result set, statement, then the connection goes
        // back to the database.
        try {
            try {
                getValue().close();
            } finally {
                statement.close();
            }
        } finally {
            // This release runs even if either close above throws, so the connection is
            // always returned.
            database.close(super.connection);
        }
    }

}
