package com.amazon.hiveserver2.support.exceptions;

/**
 * Builds {@link ErrorException}s whose text comes from the message bundle registered under the
 * builder's component id.
 */
public class ExceptionBuilder {
  private final int m_componentId;

  public ExceptionBuilder(int componentId) {
    m_componentId = componentId;
  }

  public ErrorException createGeneralException(String messageKey, String... parameters) {
    return new ErrorException(m_componentId, messageKey, parameters);
  }
}
