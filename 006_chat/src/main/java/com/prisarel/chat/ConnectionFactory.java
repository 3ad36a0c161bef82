/*
 * Backs the SqlDatabase interface with plain JDBC and no pooling: each getConnection asks the
 * driver for a new connection using the stored URL and properties, and close just closes it.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ConnectionFactory implements SqlDatabase {

    private final BaseConfigKind settings;
    private final Driver driver;
    private final String url;
    private final Properties properties;

    /**
     * No connection is held between calls, so there is nothing to release.
     */
    @Override
    public void disconnect() {
    }

    @Override
    public Connection getConnection() throws SQLException {
        return this.driver.connect(this.url, this.properties);
    }

    @Override
    public BaseConfigKind getPool() {
        return this.settings;
    }

    @Override
    public void close(Connection connection) throws SQLException {
        connection.close();
    }
}
