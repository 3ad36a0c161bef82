package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

/**
 * Access to a configurable SQL database backend.
 */
public interface DatabaseProvider {

    /**
     * sqlDatabase must not be null; the returned access object is built for that database.
     */
    DatabaseAccess2 configure(@NonNull SqlDatabase2 sqlDatabase);

    /**
     * Gets the configuration for the database.
     *
     * @return database config
     */
    HikariConfig getConfig();

    /**
     * Gets a connection to the database.
     */
    Connection getConnection();

    /**
     * Gets a data source for the database.
     */
    HikariDataSource getDataSource();

}
