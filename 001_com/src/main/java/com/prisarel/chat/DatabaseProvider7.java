/*
 * Contract for a Hikari-pooled database provider exposing its config, data source, connections and
 * access object; connect takes an SqlDatabase2 and returns access.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseProvider7 {

    HikariConfig getConfig();

    DatabaseAccess2 getAccess();

    HikariDataSource getDataSource();

    Connection getConnection();

    DatabaseAccess2 connect(@NonNull SqlDatabase2 database);

}
