package com.amazon.hiveserver2.dsi.dataengine.utilities;

import java.util.List;

/**
 * The parameter values of one execution, in marker order.
 */
public class ExecutionContexts {
  private final List<Object> m_parameters;

  public ExecutionContexts(List<Object> parameters) {
    m_parameters = parameters;
  }

  public List<Object> getParameters() {
    return m_parameters;
  }
}
