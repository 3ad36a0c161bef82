package com.prisarel.chat;

import javax.annotation.Nullable;

/**
 * The kind of SQL database the storage runs on ({@link SqlDatabase#getPool()}): {@link DatabaseStorage}
 * picks its schema by it and hands a remote kind's default port ({@link #getId()}) to
 * {@link ChatConnectionConfig#parse} for an address that names none (PostgreSQL is the kind that
 * {@link DatabaseStorage} hands to its {@link DatabaseSourceFactory} branch, which takes the MySQL schema
 * and talks to a MySQL-protocol server: its default port is that server's); {@link AbstractDatabaseSource}
 * has the core load the kind's driver library ({@link #getDependency()}) and names the kind in its
 * errors. SQLite is the local file of {@link SqlConnectionFactory}, EMBEDDED the driver of
 * {@link ReflectiveConnectionFactory}. No folder held it (other parts name it DriverType,
 * DatabaseType); written from its callers.
 */
public enum BaseConfigKind {
    MySQL(3306),
    PostgreSQL(3306),
    SQLite(0),
    EMBEDDED(0);

    private final int id;

    BaseConfigKind(int id) {
        this.id = id;
    }

    /**
     * The default port of a remote kind; 0 for a local file.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name();
    }

    /**
     * The driver library the core loads for this kind. No descriptor is written: the libraries'
     * names, versions and sources are hidden strings of the product, so every kind relies on a
     * driver the plug-in's class path already holds ({@link DriverLoaderFactory#load}).
     */
    @Nullable
    public PluginDescriptor getDependency() {
        return null;
    }
}
