package com.amazon.hiveserver2.hivecommon.api;

import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import org.apache.thrift.TException;

/**
 * What the Hive clients share: their settings, their warning listener, and calls of the server
 * made one at a time, whose failures become the driver's errors.
 */
abstract class AbstractHiveClient implements IHiveClient {
  protected final HiveJDBCSettings m_settings;
  protected IWarningListener m_warningListener;

  /**
   * A call of the server.
   */
  protected interface ServerCall<T> {
    T call() throws TException;
  }

  protected AbstractHiveClient(HiveJDBCSettings settings) {
    m_settings = settings;
  }

  /**
   * Makes the call, one at a time on the connection's transport.
   */
  protected synchronized <T> T call(ServerCall<T> call) throws ErrorException {
    try {
      return call.call();
    } catch (TException | RuntimeException e) {
      throw toError(e);
    }
  }

  /**
   * @return The driver's error for a failed call: a lost link to the server.
   */
  protected ErrorException toError(Exception e) {
    ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
        HiveJDBCMessageKey.COMMUNICATION_LINK_ERR.name(), String.valueOf(e.getMessage())).setSQLState("08S01");
    error.initCause(e);
    return error;
  }

  @Override
  public RowsetBuffer makeRowsetBuffer() {
    return new RowsetBuffer();
  }

  @Override
  public boolean isSwitchRestrict() {
    return m_settings.m_switchCatalogSchema;
  }

  @Override
  public void setWarningListener(IWarningListener listener) {
    m_warningListener = listener;
  }

  @Override
  public IWarningListener getWarningListener() {
    return m_warningListener;
  }
}
