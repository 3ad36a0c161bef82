/*
 * Bundles a prepared statement with the connection it came from, so that closing the handle
 * releases both through the owning database helper.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PreparedStatementHandle extends DatabaseAccessor<PreparedStatement> {

	PreparedStatementHandle(SqlDatabase helper, Connection connection, PreparedStatement statement) {
		super(helper, connection, statement);
	}

	@Override
	public void close() throws SQLException {
		// The statement is closed first, and the finally block still returns the connection to the
		// helper if that close throws.
		try {
			getValue().close();
		} finally {
			database.close(connection);
		}
	}
}
