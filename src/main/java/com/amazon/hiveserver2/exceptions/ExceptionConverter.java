package com.amazon.hiveserver2.exceptions;

import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.LogUtilities;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Turns the driver's errors into the SQLExceptions that the JDBC layer throws.
 */
public class ExceptionConverter {
  private static final ExceptionConverter s_instance = new ExceptionConverter();

  public static ExceptionConverter getInstance() {
    return s_instance;
  }

  /**
   * @return An SQLException with the error's text and SQL state, caused by the error.
   */
  public SQLException toSQLException(Exception exception, IWarningListener warningListener, ILogger logger) {
    if (exception instanceof SQLException) {
      return (SQLException) exception;
    }
    LogUtilities.logDebug(String.valueOf(exception), logger);
    String state = exception instanceof ErrorException ? ((ErrorException) exception).getSQLState() : "HY000";
    String message = null == exception.getMessage() ? exception.toString() : exception.getMessage();
    return new SQLException(message, state, exception);
  }

  /**
   * @return The driver's not-supported error for the java.sql method that calls this.
   */
  public static SQLFeatureNotSupportedException notSupported() {
    String method = StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst().get().getMethodName());
    return new SQLFeatureNotSupportedException(HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
        HiveJDBCMessageKey.FEATURE_NOT_SUPPORTED_ERR.name(), method).getMessage(), "HYC00");
  }

  /**
   * @return The driver's error for the key, as an SQLException.
   */
  public static SQLException error(HiveJDBCMessageKey key, String... parameters) {
    return s_instance.toSQLException(HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(key.name(), parameters), null, null);
  }
}
