package com.amazon.hiveserver2.hivecommon.core;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IColumn;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResults;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Helpers of the Hive driver's core: the URL's sub-name and the columns of results.
 */
public final class CoreUtils {
  private static final Set<String> COMPLEX_TYPES = Set.of("ARRAY", "MAP", "STRUCT", "UNIONTYPE");

  private CoreUtils() {
  }

  /**
   * Reads //host:port/schema;Key=Value;... into Host, Port, ConnSchema and the keys given.
   *
   * @return False for text that is not of that form.
   */
  public static boolean parseSubName(String subName, Properties properties) {
    if (null == subName || !subName.startsWith("//")) {
      return false;
    }
    String[] parts = subName.substring(2).split(";", -1);
    String authority = parts[0];
    int slash = authority.indexOf('/');
    if (slash >= 0) {
      if (slash + 1 < authority.length()) {
        properties.put(HiveJDBCPropertyKey.SCHEMA_KEY, authority.substring(slash + 1));
      }
      authority = authority.substring(0, slash);
    }
    int colon = authority.lastIndexOf(':');
    if (colon >= 0) {
      if (!authority.substring(colon + 1).matches("\\d+")) {
        return false;
      }
      properties.put(HiveJDBCPropertyKey.PORT_KEY, authority.substring(colon + 1));
      authority = authority.substring(0, colon);
    }
    if (!authority.isEmpty()) {
      properties.put(HiveJDBCPropertyKey.HOST_KEY, authority);
    }
    for (int i = 1; i < parts.length; i++) {
      int equals = parts[i].indexOf('=');
      if (equals > 0) {
        properties.put(parts[i].substring(0, equals).trim(), parts[i].substring(equals + 1));
      } else if (!parts[i].isBlank()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Lowercases the names and labels of the results' columns.
   */
  public static void modifyColumnNameToLowerCase(ExecutionResults results) {
    for (ExecutionResult result : results.getResults()) {
      if (null != result.getResult()) {
        for (IColumn column : result.getResult().getSelectColumns()) {
          if (column instanceof ColumnMetadata) {
            ((ColumnMetadata) column).setName(column.getName().toLowerCase(Locale.ROOT));
            ((ColumnMetadata) column).setLabel(column.getLabel().toLowerCase(Locale.ROOT));
          }
        }
      }
    }
  }

  /**
   * Removes the columns of complex types (array, map, struct, union) from the results.
   */
  public static void removeComplexColumns(ExecutionResults results) {
    for (ExecutionResult result : results.getResults()) {
      if (null != result.getResult()) {
        result.getResult().getSelectColumns().removeIf(
            column -> COMPLEX_TYPES.contains(column.getTypeName().toUpperCase(Locale.ROOT)));
      }
    }
  }
}
