package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PreparedStatementHandle extends JdbcHandle<PreparedStatement> {

	PreparedStatementHandle(SqlHelper helper, Connection connection, PreparedStatement statement) {
		super(helper, connection, statement);
	}

	@Override
	public void close() throws SQLException {
		getStatement().close();
		helper.releaseConnection(connection);
	}
}
