package com.prisarel.chat;

/**
 * How {@link AbstractDatabaseSource} reaches a remote database: {@link #FIRST} through a HikariCP
 * pool (the factories' createWithConsumer, which hands the pool settings to the consumer),
 * {@link #SECOND} through the driver alone, one connection a call (their createDefault). No folder
 * held it; written from its callers.
 */
public enum ConfigMode2 {
    FIRST,
    SECOND
}
