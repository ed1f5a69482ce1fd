/*
 * Wraps the driver's core connection and statement objects in the Hive3 connection and statement
 * classes that applications receive. Every statement it makes gets a forward-only result set type.
 */
package com.amazon.hiveserver2.hive.jdbc41;

import com.amazon.hiveserver2.dsi.core.interfaces.IConnection;
import com.amazon.hiveserver2.dsi.core.interfaces.IStatement;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCStatement;
import com.amazon.hiveserver2.hivecommon.jdbc3.Hive3Connection;
import com.amazon.hiveserver2.hivecommon.jdbc3.Hive3PreparedStatement;
import com.amazon.hiveserver2.hivecommon.jdbc3.Hive3Statement;
import com.amazon.hiveserver2.jdbc.common.JDBCObjectFactory;
import com.amazon.hiveserver2.jdbc.common.SConnection;
import com.amazon.hiveserver2.jdbc.common.SStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Creates the Hive driver's JDBC 4.1 objects.
 */
public class HiveJDBC41ObjectFactory extends JDBCObjectFactory {
  @Override
  protected SConnection doCreateConnection(IConnection connection, String url) throws SQLException {
    return new Hive3Connection(connection, url);
  }

  /**
   * The core statement must be a HiveJDBCStatement, or the cast throws ClassCastException.
   */
  @Override
  public SStatement createStatement(IStatement statement, SConnection connection) {
    return new Hive3Statement((HiveJDBCStatement) statement, connection, ResultSet.TYPE_FORWARD_ONLY);
  }

  /**
   * Follows the same cast rule as createStatement, and passes the SQL text to the prepared
   * statement as given.
   */
  @Override
  public SStatement createPreparedStatement(String sql, IStatement statement, SConnection connection) throws SQLException {
    return new Hive3PreparedStatement(sql, (HiveJDBCStatement) statement, connection, ResultSet.TYPE_FORWARD_ONLY);
  }
}
