/*
 * Creates the DSI connections; creating one may throw an ErrorException.
 */
package com.amazon.hiveserver2.dsi.core.interfaces;

import com.amazon.hiveserver2.support.exceptions.ErrorException;

public interface IEnvironment {
  IConnection createConnection() throws ErrorException;
}
