/*
 * A JDBC 3 statement that adds nothing to SStatement; its constructor hands the DSI statement,
 * connection and result-set type straight to it.
 */
package com.amazon.hiveserver2.jdbc.jdbc3;

import com.amazon.hiveserver2.dsi.core.interfaces.IStatement;
import com.amazon.hiveserver2.jdbc.common.SConnection;
import com.amazon.hiveserver2.jdbc.common.SStatement;

/**
 * The JDBC 3 statement.
 */
public class S3Statement extends SStatement {
  public S3Statement(IStatement statement, SConnection connection, int resultSetType) {
    super(statement, connection, resultSetType);
  }
}
