/*
 * Turns connection settings into a client whose session the factory has already opened.
 */
package com.amazon.hiveserver2.hivecommon.api;

import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

public interface IHiveClientFactory {
  /**
   * @return A client whose session is open.
   */
  IHiveClient createClient(HiveJDBCSettings settings, ILogger log) throws ErrorException;
}
