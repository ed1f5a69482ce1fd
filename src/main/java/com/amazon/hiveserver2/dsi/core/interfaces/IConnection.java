package com.amazon.hiveserver2.dsi.core.interfaces;

import com.amazon.hiveserver2.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.hiveserver2.dsi.core.utilities.ConnSettingResponseMap;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

/**
 * A DSI connection: it reports the settings that a request lacks, then connects with them.
 */
public interface IConnection {
  ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap) throws ErrorException;

  void connect(ConnSettingRequestMap requestMap) throws ErrorException;

  IStatement createStatement() throws ErrorException;

  void registerWarningListener(IWarningListener listener);

  /** @return The schema that the session uses. */
  String getCurrentSchema();

  /** @return The name of the database product that the connection is set for. */
  String getDatabaseProductName();

  /** @return The version text that the server answered at connect, or null. */
  String getDatabaseProductVersion();

  void close();
}
