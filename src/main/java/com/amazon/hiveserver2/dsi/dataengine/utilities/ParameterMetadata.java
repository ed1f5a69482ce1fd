package com.amazon.hiveserver2.dsi.dataengine.utilities;

/**
 * A parameter marker of a statement: its 1-based position. Hive takes no typed parameters, so each
 * is described as a character value.
 */
public class ParameterMetadata {
  private final int m_index;

  public ParameterMetadata(int index) {
    m_index = index;
  }
}
