package com.amazon.hiveserver2.dsi.dataengine.interfaces;

import com.amazon.hiveserver2.support.exceptions.ErrorException;

/**
 * Prepares statement texts and serves catalog metadata.
 */
public interface IDataEngine {
  IQueryExecutor prepare(String sql) throws ErrorException;

  /**
   * @return The rows of DatabaseMetaData.getTables for the given restrictions.
   */
  IResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws ErrorException;
}
