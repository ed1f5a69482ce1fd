package com.amazon.hiveserver2.dsi.dataengine.filters;

import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;

/**
 * A pattern that the values of one metadata column must match.
 */
public interface IFilter {
  MetadataSourceColumnTag getColumnTag();

  /** @return The JDBC search pattern, with %, _ and the escape \. */
  String getFilterValue();
}
