package com.amazon.hiveserver2.sqlengine.aeprocessor.aetree.statement;

import com.amazon.hiveserver2.jdbc.utils.ParseQueryUtils;
import com.amazon.hiveserver2.jdbc.utils.ParsingException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A statement text as the SQL engine reads it: its parameter markers, and the names of the first
 * statement's select-list columns.
 */
public class AEStatements {
  private static final Pattern ALIAS = Pattern.compile("(?is)(.*?)\\s+(AS\\s+)?([A-Za-z_]\\w*|`[^`]+`|\"[^\"]+\")");
  private static final Pattern COLUMN = Pattern.compile("(?s)([A-Za-z_]\\w*\\.|`[^`]+`\\.)*([A-Za-z_]\\w*|`[^`]+`)");
  private static final Pattern WORD = Pattern.compile("(?i)\\b(SELECT|DISTINCT|ALL|FROM)\\b");

  private final String m_sql;
  private final List<Integer> m_parameterPositions = new ArrayList<>();
  private List<String> m_selectColumnNames;

  public AEStatements(String sql) {
    m_sql = sql;
    byte[] kinds;
    try {
      kinds = ParseQueryUtils.classify(sql);
    } catch (ParsingException e) {
      // The text stays as it is; executing it reports the error.
      return;
    }
    StringBuilder code = new StringBuilder(sql);
    for (int i = 0; i < sql.length(); i++) {
      if (ParseQueryUtils.CODE != kinds[i]) {
        code.setCharAt(i, ParseQueryUtils.QUOTED == kinds[i] ? 'q' : ' ');
      } else if ('?' == sql.charAt(i)) {
        m_parameterPositions.add(i);
      }
    }
    m_selectColumnNames = nameSelectColumns(code.toString());
  }

  public String getSql() {
    return m_sql;
  }

  public int getParameterCount() {
    return m_parameterPositions.size();
  }

  /**
   * @return The positions of the parameter markers in the text, in order.
   */
  public List<Integer> getParameterPositions() {
    return m_parameterPositions;
  }

  /**
   * @return The first statement's select-list names: each column's alias, else the column's own
   *         name, else EXPR_n for the n-th other expression (from 1); null where the statement is
   *         no SELECT or its list holds a *.
   */
  public List<String> getSelectColumnNames() {
    return m_selectColumnNames;
  }

  /**
   * @param code The text with quoted characters as q and comments as spaces.
   */
  private List<String> nameSelectColumns(String code) {
    int end = code.indexOf(';');
    end = end < 0 ? code.length() : end;
    Matcher word = WORD.matcher(code).useTransparentBounds(true).region(0, end);
    if (!word.find() || !code.substring(0, word.start()).isBlank() || !"SELECT".equalsIgnoreCase(word.group(1))) {
      return null;
    }
    int start = word.end();
    List<String> names = new ArrayList<>();
    int depth = 0;
    int expressions = 0;
    for (int i = start; i <= end; i++) {
      char c = i < end ? code.charAt(i) : ',';
      if (i < end && 0 == depth && word.region(i, end).lookingAt()) {
        String keyword = word.group(1).toUpperCase();
        if ("FROM".equals(keyword)) {
          c = ',';
          end = i;
        } else if (start == i || code.substring(start, i).isBlank()) {
          start = word.end();
        }
      }
      depth += '(' == c ? 1 : ')' == c ? -1 : 0;
      if (',' == c && 0 == depth) {
        String item = m_sql.substring(start, i).trim();
        Matcher alias = ALIAS.matcher(item);
        if (item.equals("*") || item.endsWith(".*")) {
          return null;
        } else if (alias.matches() && (null != alias.group(2) || alias.group(1).endsWith(")")
            || COLUMN.matcher(alias.group(1)).matches())) {
          names.add(unquote(alias.group(3)));
        } else if (COLUMN.matcher(item).matches()) {
          Matcher column = COLUMN.matcher(item);
          column.matches();
          names.add(unquote(column.group(2)));
        } else {
          names.add("EXPR_" + ++expressions);
        }
        start = i + 1;
      }
    }
    return names;
  }

  private static String unquote(String name) {
    return name.startsWith("`") || name.startsWith("\"") ? name.substring(1, name.length() - 1) : name;
  }
}
