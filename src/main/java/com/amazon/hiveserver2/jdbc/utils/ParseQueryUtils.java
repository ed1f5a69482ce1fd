package com.amazon.hiveserver2.jdbc.utils;

import java.util.ArrayList;

/**
 * Reads statement texts: which characters are SQL code, quoted text or comments, and where one
 * statement ends and the next begins.
 */
public final class ParseQueryUtils {
  /** A character that an escape drops: the \ of \;. */
  public static final byte DROPPED = 0;
  /** A character of SQL code. */
  public static final byte CODE = 1;
  /** A character of quoted text, its quotes included. */
  public static final byte QUOTED = 2;
  /** A character of a comment. */
  public static final byte COMMENT = 3;

  private ParseQueryUtils() {
  }

  /**
   * Classifies each character: quoted text ('...', "..." and `...`, where \ escapes the next
   * character within '...' and "..."), comments (-- to the line's end, and /* ... *&#47;), the \ of
   * an escaped ; (whose ; is then text, not a separator) and SQL code.
   *
   * @throws ParsingException for a quote or a comment that does not end.
   */
  public static byte[] classify(String sql) throws ParsingException {
    byte[] kinds = new byte[sql.length()];
    int i = 0;
    while (i < sql.length()) {
      char c = sql.charAt(i);
      int end;
      byte kind = CODE;
      if ('\'' == c || '"' == c || '`' == c) {
        end = i + 1;
        while (end < sql.length() && sql.charAt(end) != c) {
          end += ('\\' == sql.charAt(end) && '`' != c) ? 2 : 1;
        }
        if (end >= sql.length()) {
          throw new ParsingException("Unterminated quote at position " + i + ": " + sql.substring(i));
        }
        end++;
        kind = QUOTED;
      } else if (sql.startsWith("--", i)) {
        end = sql.indexOf('\n', i);
        end = end < 0 ? sql.length() : end;
        kind = COMMENT;
      } else if (sql.startsWith("/*", i)) {
        end = sql.indexOf("*/", i + 2);
        if (end < 0) {
          throw new ParsingException("Unterminated comment at position " + i);
        }
        end += 2;
        kind = COMMENT;
      } else if (sql.startsWith("\\;", i)) {
        kinds[i] = DROPPED;
        kinds[i + 1] = QUOTED;
        i += 2;
        continue;
      } else {
        end = i + 1;
      }
      while (i < end) {
        kinds[i++] = kind;
      }
    }
    return kinds;
  }

  /**
   * Splits the text at each ; of SQL code. Quoted text stays as it is, a comment becomes a space,
   * an escaped \; becomes a ; of the statement, and empty statements are left out.
   *
   * @throws ParsingException for a quote or a comment that does not end.
   */
  public static String[] splitQueries(String sql) throws ParsingException {
    byte[] kinds = classify(sql);
    ArrayList<String> queries = new ArrayList<>();
    StringBuilder query = new StringBuilder();
    for (int i = 0; i <= sql.length(); i++) {
      if (i == sql.length() || (CODE == kinds[i] && ';' == sql.charAt(i))) {
        if (!query.toString().isBlank()) {
          queries.add(query.toString().trim());
        }
        query.setLength(0);
      } else if (COMMENT == kinds[i]) {
        query.append(' ');
      } else if (DROPPED != kinds[i]) {
        query.append(sql.charAt(i));
      }
    }
    return queries.toArray(new String[0]);
  }
}
