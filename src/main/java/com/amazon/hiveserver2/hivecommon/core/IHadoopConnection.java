package com.amazon.hiveserver2.hivecommon.core;

import java.sql.SQLException;

/**
 * The delegation token calls of a Hive connection, for callers that cast to it.
 */
public interface IHadoopConnection {
  String getDelegationToken(String owner, String renewer) throws SQLException;

  void renewDelegationToken(String token) throws SQLException;

  void cancelDelegationToken(String token) throws SQLException;
}
