package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Storage (SQL): statements of the storage go through SqlDatabase with their values as parameters,
 * on the driver-only source (ConnectionFactory) and on the one-connection source of the local
 * databases (AbstractConnectionProvider), on an in-memory H2 database (com.h2database:h2, test
 * scope); the storage's own SQL (DatabaseStorage) is hidden strings and is not run here.
 */
class SqlStorageTest {

    private static String url() {
        return "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
    }

    private static Driver driver(String url) throws SQLException {
        return DriverManager.getDriver(url);
    }

    @Test
    void aRowIsInsertedWhenTheUpdateFindsNoneAndIsReadBack() throws SQLException {
        String url = url();
        SqlDatabase database = new ConnectionFactory(BaseConfigKind.MySQL, driver(url), url, new Properties());
        database.execute("CREATE TABLE players (uuid VARCHAR(36) PRIMARY KEY, settings VARCHAR(255))");
        String id = UUID.randomUUID().toString();

        assertEquals(0, database.update("UPDATE players SET settings = ? WHERE uuid = ?", "{}", id).getValue());
        assertEquals(1, database.update("INSERT INTO players (settings, uuid) VALUES (?, ?)", "{\"m\":1}", id).getValue());
        try (QueryResult result = database.query("SELECT settings FROM players WHERE uuid = ?", id)) {
            assertTrue(result.getValue().next());
            assertEquals("{\"m\":1}", result.getValue().getString(1));
        }
    }

    @Test
    void theLocalSourceKeepsOneConnectionUntilItIsDisconnected() throws SQLException {
        String url = url();
        Driver driver = driver(url);
        int[] opened = {0};
        AbstractConnectionProvider database = new AbstractConnectionProvider() {
            @Override
            protected Connection openConnection() throws SQLException {
                opened[0]++;
                return driver.connect(url, new Properties());
            }

            @Override
            public BaseConfigKind getPool() {
                return BaseConfigKind.SQLite;
            }
        };
        database.execute("CREATE TABLE t (n INT)");
        try (QueryResult result = database.query("SELECT COUNT(*) FROM t")) {
            assertTrue(result.getValue().next());
        }
        database.update("INSERT INTO t VALUES (?)", 1);
        assertEquals(1, opened[0]);

        database.disconnect();
        database.update("INSERT INTO t VALUES (?)", 2);
        assertEquals(2, opened[0]);
    }
}
