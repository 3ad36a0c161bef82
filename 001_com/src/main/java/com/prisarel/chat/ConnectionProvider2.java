/*
 * Contract for a Hikari-pooled SQL source: configure it from a database description, then expose
 * the config, pool and connections.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface ConnectionProvider2 {

    DatabaseAccess2 configure(@NonNull SqlDatabase2 sqlDatabase);

    HikariConfig getConfig();

    Connection getConnection();

    HikariDataSource getDataSource();
}
