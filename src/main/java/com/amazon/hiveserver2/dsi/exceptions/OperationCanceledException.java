/*
 * Subclasses ErrorException and, after the superclass constructor runs, sets SQL state HY008, the
 * standard state for a canceled operation.
 */
package com.amazon.hiveserver2.dsi.exceptions;

import com.amazon.hiveserver2.support.exceptions.ErrorException;

public class OperationCanceledException extends ErrorException {
  private static final long serialVersionUID = 1L;

  public OperationCanceledException(int componentId, String messageKey, String... parameters) {
    super(componentId, messageKey, parameters);
    setSQLState("HY008");
  }
}
