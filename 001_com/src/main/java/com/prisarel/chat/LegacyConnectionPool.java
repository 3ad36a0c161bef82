package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The HikariCP pool behind a pooled {@link JdbcConnection} of the older plug-in form.
 */
public class LegacyConnectionPool {

    private HikariDataSource dataSource;

    /** Opens the pool for the database's URL and account. */
    public LegacyConnectionPool open(JdbcConnection database) {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(database.getUrl());
        config.setUsername(database.getUser());
        config.setPassword(database.getPassword());
        this.dataSource = new HikariDataSource(config);
        return this;
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    public void close() {
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override
    public String toString() {
        return dataSource == null ? "closed" : dataSource.getJdbcUrl();
    }
}
