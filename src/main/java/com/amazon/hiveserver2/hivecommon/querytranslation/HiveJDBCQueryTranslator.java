/*
 * Turns a statement into HiveQL by splicing each parameter value into the statement's text as a
 * literal at its marker position, and names the columns of the first result. translate stores the
 * statements and executor it is given, so getSelectColumns only has something to read after a
 * translate call. It then pairs the engine's column names with the server's column metadata by
 * index.
 */
package com.amazon.hiveserver2.hivecommon.querytranslation;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IColumn;
import com.amazon.hiveserver2.dsi.dataengine.interfaces.IResultSet;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.IServerVersion;
import com.amazon.hiveserver2.hivecommon.IServerVersionUtils;
import com.amazon.hiveserver2.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.amazon.hiveserver2.sqlengine.dsiext.dataengine.SqlQueryExecutor;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * The Hive translator and generator: the statement's text goes to the server with the parameter
 * values as literals, since the server takes no parameters.
 */
public class HiveJDBCQueryTranslator implements IQueryTranslator, IQueryGenerator {
  private AEStatements m_statements;
  private SqlQueryExecutor m_executor;

  @Override
  public String translate(AEStatements statements, ExecutionContexts context, SqlQueryExecutor executor,
      IServerVersionUtils versionUtils, IServerVersion serverVersion, HiveJDBCSettings settings) {
    m_statements = statements;
    m_executor = executor;
    return generate(statements, context.getParameters());
  }

  @Override
  public String generate(AEStatements statements, List<Object> parameters) {
    StringBuilder query = new StringBuilder(statements.getSql());
    List<Integer> positions = statements.getParameterPositions();
    // Markers are replaced from the last to the first, because a literal can be longer than its
    // one-character marker and would shift later positions. In "SELECT ?, ?" with markers at 7 and
    // 10, position 10 is filled first, so 7 still points at its marker. Only as many markers as
    // there are values are filled.
    for (int i = Math.min(positions.size(), parameters.size()) - 1; i >= 0; i--) {
      query.replace(positions.get(i), positions.get(i) + 1, toLiteral(parameters.get(i)));
    }
    return query.toString();
  }

  /**
   * @return The HiveQL literal of a parameter value: numbers and booleans as they are, any other
   *         value as a quoted string.
   */
  private static String toLiteral(Object value) {
    if (null == value) {
      return "NULL";
    }
    if (value instanceof Number || value instanceof Boolean) {
      return value.toString();
    }
    // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
    // doubled again; O'Brien becomes 'O\'Brien'.
    return "'" + value.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
  }

  @Override
  public ArrayList<IColumn> getSelectColumns() throws ErrorException {
    List<String> names = null == m_statements ? null : m_statements.getSelectColumnNames();
    ExecutionResults results = m_executor.getResults();
    // Null means the columns cannot be named: there is no translated statement or no result, or,
    // below, the count of names differs from the server's column count.
    if (null == names || results.getResults().isEmpty() || null == results.getResults().get(0).getResult()) {
      return null;
    }
    IResultSet result = results.getResults().get(0).getResult();
    if (result.getSelectColumns().size() != names.size()) {
      return null;
    }
    ArrayList<IColumn> columns = new ArrayList<>();
    for (int i = 0; i < names.size(); i++) {
      ColumnMetadata column = ColumnMetadata.copyOf(result.getSelectColumns().get(i));
      column.setName(names.get(i));
      column.setLabel(names.get(i));
      columns.add(column);
    }
    return columns;
  }
}
