/*
 * Supplies JDBC connections by passing a stored URL and property set to a given Driver on each
 * request, and closes them on release. connect() does no work, and getErrorHandler returns the
 * DatabaseConfig given at construction.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public class DriverConnectionProvider implements ConnectorApi {
    private final Properties props;
    private final Driver driver;
    private final DatabaseConfig settings;
    private final String url;

    @Override
    public void connect() {
    }

    @Override
    public void releaseConnection(Connection connection) throws SQLException {
            connection.close();
        }

    DriverConnectionProvider(DatabaseConfig databaseConfig, Driver driver, String string, Properties properties) {
            this.settings = databaseConfig;
            this.driver = driver;
            this.url = string;
            this.props = properties;
        }

    @Override
    public DatabaseConfig getErrorHandler() {
            return this.settings;
        }

    @Override
    public Connection getConnection() throws SQLException {
            // Each call opens a new connection. Driver.connect returns null when the driver does
            // not accept the URL, so callers can receive null.
            return this.driver.connect(this.url, this.props);
        }
}
