package com.amazon.hiveserver2.hivecommon.dataengine.filters;

import com.amazon.hiveserver2.dsi.dataengine.filters.IFilter;
import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;

import java.util.regex.Pattern;

/**
 * A JDBC search pattern on a metadata column: % matches any characters, _ any one character, and
 * \ makes the next character literal. Hive's names match whatever their case.
 */
public class HiveJDBCFilter implements IFilter {
  private final MetadataSourceColumnTag m_columnTag;
  private final String m_filterValue;
  private final Pattern m_pattern;

  /**
   * @param filterValue The pattern; null matches every value.
   */
  public HiveJDBCFilter(MetadataSourceColumnTag columnTag, String filterValue) {
    m_columnTag = columnTag;
    m_filterValue = filterValue;
    StringBuilder regex = new StringBuilder();
    for (int i = 0; null != filterValue && i < filterValue.length(); i++) {
      char c = filterValue.charAt(i);
      if ('\\' == c && i + 1 < filterValue.length()) {
        regex.append(Pattern.quote(String.valueOf(filterValue.charAt(++i))));
      } else {
        regex.append('%' == c ? ".*" : '_' == c ? "." : Pattern.quote(String.valueOf(c)));
      }
    }
    m_pattern = null == filterValue ? null : Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  }

  public HiveJDBCFilter(IFilter filter) {
    this(filter.getColumnTag(), filter.getFilterValue());
  }

  /**
   * @return True if the pattern holds a % or _ that no \ escapes.
   */
  public static boolean hasWildCards(String pattern) {
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if ('\\' == c) {
        i++;
      } else if ('%' == c || '_' == c) {
        return true;
      }
    }
    return false;
  }

  @Override
  public MetadataSourceColumnTag getColumnTag() {
    return m_columnTag;
  }

  @Override
  public String getFilterValue() {
    return m_filterValue;
  }

  /**
   * @return True if the value matches the pattern.
   */
  public boolean filter(String value) {
    return null == m_pattern || (null != value && m_pattern.matcher(value).matches());
  }
}
