/*
 * Subclasses ErrorException with no added behavior and forwards the component id, message key and
 * parameters unchanged.
 */
package com.amazon.hiveserver2.dsi.exceptions;

import com.amazon.hiveserver2.support.exceptions.ErrorException;

public class ExecutingException extends ErrorException {
  private static final long serialVersionUID = 1L;

  public ExecutingException(int componentId, String messageKey, String... parameters) {
    super(componentId, messageKey, parameters);
  }
}
