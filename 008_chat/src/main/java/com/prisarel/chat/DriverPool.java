/*
 * Hands out JDBC connections by calling a fixed Driver with a stored URL and properties, so each
 * getConnection opens a new connection and releaseConnection closes it.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class DriverPool implements SqlHelper {
    private final DriverType config;
    private final Driver driver;
    private final String url;
    private final Properties properties;

    @Override
    public void disconnect() {}

    @Override
    public Connection getConnection() throws SQLException {
        // Driver.connect returns null when the driver rejects the URL.
        return driver.connect(url, properties);
    }

    @Override
    public DriverType getDialect() {
        return config;
    }

    @Override
    public void releaseConnection(Connection con) throws SQLException {
        con.close();
    }
}
