package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface LegacyDatabaseConnector {

    DatabaseAccess2 openFor(@NonNull SqlDatabase2 db);
    HikariDataSource getDataSource();
    HikariConfig getConfig();
    Connection getConnection();
}
