package com.amazon.hiveserver2.dsi.dataengine.utilities;

/**
 * The columns of the catalog metadata sources.
 */
public enum MetadataSourceColumnTag {
  CATALOG_NAME, SCHEMA_NAME, TABLE_NAME, TABLE_TYPE, REMARKS
}
