package com.prisarel.chat;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * {@link Database} implementation that opens a fresh {@link Connection} for every request.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class DriverConnectionFactory implements Database {

    private final ConnectionSettings settings;
    private final Driver driver;
    private final String url;
    private final Properties properties;

    @Override
    public ConnectionSettings getDataSource() {
        return this.settings;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return this.driver.connect(this.url, this.properties);
    }

    @Override
    public void closeConnection(Connection connection) throws SQLException {
        connection.close();
    }

    @Override
    public void flush() {}
}
