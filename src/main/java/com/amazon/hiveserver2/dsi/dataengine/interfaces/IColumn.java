package com.amazon.hiveserver2.dsi.dataengine.interfaces;

/**
 * A column of a result: its name, label and type.
 */
public interface IColumn {
  String getName();

  String getLabel();

  /** @return The column's type, one of java.sql.Types. */
  int getSqlType();

  /** @return The server's name of the column's type. */
  String getTypeName();
}
