package com.amazon.hiveserver2.dsi.core.utilities;

/**
 * A typed value of a DSI property.
 */
public class Variant {
  private final int m_type;
  private final Object m_value;

  public Variant(int type, Object value) {
    m_type = type;
    m_value = value;
  }

  public String getString() {
    return String.valueOf(m_value);
  }
}
