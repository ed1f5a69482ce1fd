package com.amazon.hiveserver2.support.exceptions;

import com.amazon.hiveserver2.dsi.core.impl.DSIMessageSource;

/**
 * The driver's own error: a message key of a registered message bundle, its parameters and the
 * SQL state that the JDBC layer reports.
 */
public class ErrorException extends Exception {
  private static final long serialVersionUID = 1L;

  private final int m_componentId;
  private final String m_messageKey;
  private final String[] m_parameters;
  private String m_sqlState = "HY000";

  public ErrorException(int componentId, String messageKey, String... parameters) {
    m_componentId = componentId;
    m_messageKey = messageKey;
    m_parameters = parameters;
  }

  public String getMessageKey() {
    return m_messageKey;
  }

  public String getSQLState() {
    return m_sqlState;
  }

  public ErrorException setSQLState(String sqlState) {
    m_sqlState = sqlState;
    return this;
  }

  @Override
  public String getMessage() {
    return DSIMessageSource.getMessage(m_componentId, m_messageKey, m_parameters);
  }
}
