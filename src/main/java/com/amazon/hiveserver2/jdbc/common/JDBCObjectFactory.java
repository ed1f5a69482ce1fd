package com.amazon.hiveserver2.jdbc.common;

import com.amazon.hiveserver2.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver2.dsi.core.interfaces.IStatement;

import java.sql.SQLException;

/**
 * Creates the driver's java.sql objects around the DSI objects.
 */
public abstract class JDBCObjectFactory {
  /**
   * @return The connection, which creates its statements through this factory.
   */
  public SConnection createConnection(IConnection connection, String url) throws SQLException {
    SConnection sConnection = doCreateConnection(connection, url);
    sConnection.m_objectFactory = this;
    return sConnection;
  }

  protected abstract SConnection doCreateConnection(IConnection connection, String url) throws SQLException;

  public abstract SStatement createStatement(IStatement statement, SConnection connection) throws SQLException;

  public abstract SStatement createPreparedStatement(String sql, IStatement statement, SConnection connection) throws SQLException;
}
