package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.Generated;

public class DatabaseHandle implements Database2 {

    private final ChannelMode dataSource;
    private final DatabaseConnector pool;

    @Generated
    DatabaseHandle(ChannelMode dataSource, DatabaseConnector pool) {
        this.dataSource = dataSource;
        this.pool = pool;
    }


    @Override
    public Connection getConnection() {
        return pool.getConnection();
    }

    @Override
    public void release(Connection connection) throws SQLException {
        connection.close();
    }
    
    @Override
    public void close() {
        pool.close();
    }

    @Override
    public ChannelMode getDataSource() {
        return dataSource;
    }
}
