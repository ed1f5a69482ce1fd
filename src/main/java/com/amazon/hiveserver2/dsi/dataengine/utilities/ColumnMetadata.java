/*
 * Holds a result column's name, label, SQL type and type name. The name and label can change after
 * construction, while the two type fields stay fixed. copyOf builds a new ColumnMetadata from any
 * IColumn, so renaming the copy leaves the source as it was.
 */
package com.amazon.hiveserver2.dsi.dataengine.utilities;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IColumn;

/**
 * A result column whose name and label can be changed.
 */
public class ColumnMetadata implements IColumn {
  private String m_name;
  private String m_label;
  private final int m_sqlType;
  private final String m_typeName;

  public ColumnMetadata(String name, int sqlType, String typeName) {
    m_name = name;
    m_label = name;
    m_sqlType = sqlType;
    m_typeName = typeName;
  }

  /**
   * The label is set explicitly because the constructor would otherwise make it equal to the name.
   */
  public static ColumnMetadata copyOf(IColumn column) {
    ColumnMetadata copy = new ColumnMetadata(column.getName(), column.getSqlType(), column.getTypeName());
    copy.setLabel(column.getLabel());
    return copy;
  }

  @Override
  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    m_name = name;
  }

  @Override
  public String getLabel() {
    return m_label;
  }

  public void setLabel(String label) {
    m_label = label;
  }

  @Override
  public int getSqlType() {
    return m_sqlType;
  }

  @Override
  public String getTypeName() {
    return m_typeName;
  }
}
