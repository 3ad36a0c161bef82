/*
 * Contract for an SQL source backed by a HikariCP pool, exposing connections, the pool, its config
 * and state, and registering a database in return for a DatabaseAccess2.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseProvider3 {
    Connection getConnection();
    DatabaseAccess2 getState();
    HikariConfig getConfig();
    HikariDataSource getDataSource();

    DatabaseAccess2 register(@NonNull SqlDatabase2 database);
}
