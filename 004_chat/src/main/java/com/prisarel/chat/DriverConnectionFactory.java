/*
 * Supplies Database2 connections by opening each one directly from a JDBC Driver with a fixed URL
 * and properties, with no pooling. release closes the connection, and close has nothing to free.
 * Lombok generates a package-private constructor for the four final fields.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class DriverConnectionFactory implements Database2 {

    private final ChannelMode settings;
    private final Driver driver;
    private final String url;
    private final Properties properties;

    @Override
    public ChannelMode getSettings() {
        return settings;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return driver.connect(this.url, this.properties);
    }

    @Override
    public void close() {
    }

    @Override
    public void release(Connection connection) throws SQLException {
        connection.close();
    }
}
