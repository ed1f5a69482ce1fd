/*
 * A DSI statement that makes data engines and can be closed.
 */
package com.amazon.hiveserver2.dsi.core.interfaces;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IDataEngine;

public interface IStatement {
  IDataEngine createDataEngine();

  void close();
}
