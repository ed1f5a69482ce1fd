package com.amazon.hiveserver2.hivecommon.core;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The Hive statement calls beyond java.sql.Statement, for callers that cast to it.
 */
public interface IHadoopStatement {
  ResultSet executeAsync(String sql) throws SQLException;

  String getYarnATSGuid();
}
