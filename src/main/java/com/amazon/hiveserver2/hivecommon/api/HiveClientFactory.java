/*
 * Picks the client class from the settings' server type and builds it from the settings alone:
 * HS1Client for HiveServer1, HS2Client for every other type.
 */
package com.amazon.hiveserver2.hivecommon.api;

import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.HiveServerType;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

/**
 * Creates the client of the server type that the settings name.
 */
public class HiveClientFactory implements IHiveClientFactory {
  @Override
  public IHiveClient createClient(HiveJDBCSettings settings, ILogger log) throws ErrorException {
    // Any other server type falls through to HS2Client, and so does a null type.
    if (HiveServerType.HiveServer1 == settings.m_hiveServerType) {
      return new HS1Client(settings);
    }
    return new HS2Client(settings);
  }
}
