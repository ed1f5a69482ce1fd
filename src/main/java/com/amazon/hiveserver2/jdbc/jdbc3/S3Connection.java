/*
 * Builds the JDBC 3 connection by passing the DSI connection and URL to SConnection, and adds no
 * behavior of its own.
 */
package com.amazon.hiveserver2.jdbc.jdbc3;

import com.amazon.hiveserver2.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver2.jdbc.common.SConnection;

import java.sql.SQLException;

/**
 * The JDBC 3 connection.
 */
public class S3Connection extends SConnection {
  public S3Connection(IConnection connection, String url) throws SQLException {
    super(connection, url);
  }
}
