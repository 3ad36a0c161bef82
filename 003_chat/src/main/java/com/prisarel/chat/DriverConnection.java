/*
 * Adapts a JDBC Driver to the SqlDatabase interface: each getConnection call opens a fresh
 * connection from the stored URL and properties, and releaseConnection closes it, so connections
 * are never pooled or reused between callers.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public class DriverConnection
implements SqlDatabase {
    private final Properties properties;
    private final String url;
    private final Driver driver;
    private final DatabaseType config;

    /**
     * Package-private, so instances are created only from within this package; the properties
     * object is kept as given and read on every connect.
     */
    DriverConnection(DatabaseType databaseType, Driver driver, String url, Properties properties) {
        this.config = databaseType;
        this.driver = driver;
        this.url = url;
        this.properties = properties;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return this.driver.connect(this.url, this.properties);
    }

    /**
     * Left empty because the class keeps no per-connection state to clear.
     */
    @Override
    public void reset() {
    }

    @Override
    public DatabaseType getSchema() {
        return this.config;
    }

    @Override
    public void releaseConnection(Connection connection) throws SQLException {
        connection.close();
    }
}
