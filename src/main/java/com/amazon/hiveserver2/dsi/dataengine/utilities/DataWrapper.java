package com.amazon.hiveserver2.dsi.dataengine.utilities;

/**
 * Holds one value read from a result; null stands for SQL NULL.
 */
public class DataWrapper {
  private Object m_value;

  public Object getObject() {
    return m_value;
  }

  public void setData(Object value) {
    m_value = value;
  }

  public boolean isNull() {
    return null == m_value;
  }
}
