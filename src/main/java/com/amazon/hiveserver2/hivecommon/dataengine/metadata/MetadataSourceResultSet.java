/*
 * Presents a tables metadata source as a result set of the ten getTables columns, skipping any
 * source row whose table name the filter rejects or whose table type is not in the requested list.
 * moveToNextRow advances the wrapped source until a row passes. getData then reads that row's
 * values straight from the source by column tag, so both methods share the source's cursor.
 */
package com.amazon.hiveserver2.hivecommon.dataengine.metadata;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IColumn;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IResultSet;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.hiveserver2.dsi.dataengine.utilities.DataWrapper;
import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver2.hivecommon.dataengine.filters.HiveJDBCFilter;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a tables metadata source as the columns of DatabaseMetaData.getTables, filtered by
 * table name and type.
 */
public class MetadataSourceResultSet implements IResultSet {
  private static final String[] COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
      "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"};

  private final IMetadataSource m_source;
  private final HiveJDBCFilter m_tableNameFilter;
  /**
   * Null accepts every type; an empty list accepts none, since contains is then always false.
   */
  private final List<String> m_types;
  private final ArrayList<ColumnMetadata> m_columns = new ArrayList<>();

  /**
   * @param types The table types to give, or null for all.
   */
  public MetadataSourceResultSet(IMetadataSource source, HiveJDBCFilter tableNameFilter, List<String> types) {
    m_source = source;
    m_tableNameFilter = tableNameFilter;
    m_types = types;
    // Every column is reported as VARCHAR with the type name STRING, whatever the source holds.
    for (String column : COLUMNS) {
      m_columns.add(new ColumnMetadata(column, Types.VARCHAR, "STRING"));
    }
  }

  @Override
  public List<? extends IColumn> getSelectColumns() {
    return m_columns;
  }

  @Override
  public boolean moveToNextRow() throws ErrorException {
    // Rejected rows are consumed here, so on return the source either sits on an accepted row or
    // is exhausted and false comes back.
    while (m_source.moveToNextRow()) {
      if (m_tableNameFilter.filter(getString(MetadataSourceColumnTag.TABLE_NAME))
          && (null == m_types || m_types.contains(getString(MetadataSourceColumnTag.TABLE_TYPE)))) {
        return true;
      }
    }
    return false;
  }

  private String getString(MetadataSourceColumnTag tag) throws ErrorException {
    DataWrapper data = new DataWrapper();
    m_source.getMetadata(tag, 0, -1, data);
    return (String) data.getObject();
  }

  @Override
  public void getData(int column, long offset, DataWrapper data) throws ErrorException {
    // Cleared first so that an index past the last tag yields SQL null rather than an earlier
    // value; the index is used as the tag's ordinal.
    data.setData(null);
    if (column < MetadataSourceColumnTag.values().length) {
      m_source.getMetadata(MetadataSourceColumnTag.values()[column], offset, -1, data);
    }
  }

  @Override
  public void close() {
    m_source.close();
  }
}
