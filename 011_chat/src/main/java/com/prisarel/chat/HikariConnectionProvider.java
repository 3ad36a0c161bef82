/*
 * Adapts a ConnectionPool to the SqlDatabase interface: connections come from the pool, each is
 * closed directly by closeConnection, and reset closes the whole pool.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(access = AccessLevel.MODULE)
public class HikariConnectionProvider implements SqlDatabase {

    DatabaseType dataSource;
    ConnectionPool connectionFactory;

    @Override
    public Connection getConnection() {
        return connectionFactory.getConnection();
    }

    @Override
    public void closeConnection(Connection connection) throws SQLException {
        connection.close();
    }

    @Override
    public void reset() {
        // The pool field is final, so after this, getConnection keeps delegating to the same, now
        // closed, pool.
        connectionFactory.close();
    }

    @Override
    public DatabaseType getDataSource() {
        return dataSource;
    }

}
