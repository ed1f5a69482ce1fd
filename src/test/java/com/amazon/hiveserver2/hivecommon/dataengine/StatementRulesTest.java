/*
 * Pins rules the statement path relies on. ParseQueryUtils.splitQueries must cut text into
 * statements only at semicolons outside quotes, comments and escapes. AEStatements must name
 * select-list columns and count ? markers. HiveJDBCResultSet must pass an error from a later fetch
 * to the caller of moveToNextRow. That last test uses a reflective proxy client whose first
 * fetchRows adds one row and says more remain, and whose second throws.
 */
package com.amazon.hiveserver2.hivecommon.dataengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.api.HiveExecutionContext;
import com.amazon.hiveserver2.hivecommon.api.IHiveClient;
import com.amazon.hiveserver2.hivecommon.api.RowsetBuffer;
import com.amazon.hiveserver2.jdbc.utils.ParseQueryUtils;
import com.amazon.hiveserver2.jdbc.utils.ParsingException;
import com.amazon.hiveserver2.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.amazon.hiveserver2.support.exceptions.ErrorException;
import java.lang.reflect.Proxy;
import java.util.List;
import org.junit.Test;

/**
 * The rules that statements rest on: splitting, select-list naming, markers, and fetch errors.
 */
public class StatementRulesTest {
  @Test
  public void textsSplitAtTheSemicolonsOfCode() throws Exception {
    // Pieces are trimmed and empty ones dropped, so the leading space and the trailing ;; still
    // give just two statements.
    assertArrayEquals(new String[] {"SELECT 1", "SELECT 2"}, ParseQueryUtils.splitQueries(" SELECT 1; SELECT 2;;"));
    // Semicolons inside single, double and back quotes stay in the text.
    assertArrayEquals(new String[] {"SELECT 'a;b', \"c;\", `d;`", "x"},
        ParseQueryUtils.splitQueries("SELECT 'a;b', \"c;\", `d;`;x"));
    // A backslash-escaped quote does not close the single-quoted string, so the semicolon after it
    // is still quoted.
    assertArrayEquals(new String[] {"SELECT 'it\\'s;'"}, ParseQueryUtils.splitQueries("SELECT 'it\\'s;'"));
    // The -- comment runs to the line end and its semicolon does not split. Both comments are
    // dropped from the output, and \; is kept as a plain semicolon with its backslash removed.
    assertArrayEquals(new String[] {"SELECT 1", "SELECT a;b"}, ParseQueryUtils.splitQueries("SELECT 1 -- one; two\n;SELECT a\\;b /* ; */"));
    // A string or block comment still open at the end throws ParsingException with a message
    // starting "Unterminated".
    for (String text : new String[] {"SELECT 'a", "SELECT \"a", "SELECT 1 /* x"}) {
      try {
        ParseQueryUtils.splitQueries(text);
        fail(text);
      } catch (ParsingException e) {
        assertTrue(e.getMessage().startsWith("Unterminated"));
      }
    }
  }

  @Test
  public void selectListsAreNamedAsTheQueryStatesThem() {
    // Names come from the text: a bare column, the part after a table prefix, an alias with or
    // without AS, and back quotes removed. Unnamed expressions are numbered EXPR_1, EXPR_2 in
    // order: COUNT(*) is 1 and 1 + 2 is 2. DISTINCT is skipped, and the comma inside ',' in WHERE
    // does not split the list.
    assertEquals(List.of("a", "b", "x", "EXPR_1", "z", "EXPR_2", "y", "w"), new AEStatements(
        "SELECT DISTINCT a, t.b, c AS x, COUNT(*), f(y) z, 1 + 2, `y`, v AS `w` FROM t WHERE q = ','").getSelectColumnNames());
    // Only the first statement is named. The concatenation becomes EXPR_1, and datefrom is not
    // mistaken for the FROM keyword.
    assertEquals(List.of("EXPR_1", "datefrom"), new AEStatements("select 'x' || b, datefrom from t; select c").getSelectColumnNames());
    // A star, bare or table-qualified, gives null instead of names, and so does a statement that
    // is not a SELECT.
    assertNull(new AEStatements("SELECT * FROM t").getSelectColumnNames());
    assertNull(new AEStatements("SELECT a, t.* FROM t").getSelectColumnNames());
    assertNull(new AEStatements("INSERT INTO t SELECT a FROM u").getSelectColumnNames());
    // Markers inside a string literal or a -- comment are not counted, leaving the two real ones.
    assertEquals(2, new AEStatements("SELECT '?', ? FROM t -- ?\n WHERE x = ?").getParameterCount());
  }

  @Test
  public void aFetchErrorReachesTheReaderOfTheRows() throws Exception {
    // A one-element array lets the lambda count calls.
    int[] fetches = {0};
    IHiveClient client = (IHiveClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IHiveClient.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "makeRowsetBuffer":
              return new RowsetBuffer();
            case "fetchRows":
              // The first fetchRows adds the row {1} to the buffer passed as the second argument
              // and sets m_serverHasMoreRows, so the result set must fetch again. The second fetch
              // throws.
              if (++fetches[0] > 1) {
                throw new ErrorException(101, "HIVE_ROW_FETCHING_ERR", "lost");
              }
              ((RowsetBuffer) args[1]).m_rows.add(new Object[] {1});
              ((RowsetBuffer) args[1]).m_serverHasMoreRows = true;
              return null;
            // makeRowsetBuffer gives an empty buffer, and every other call returns null.
            default:
              return null;
          }
        });
    HiveExecutionContext context = new HiveExecutionContext();
    context.m_isExecutionComplete = true;
    HiveJDBCResultSet resultSet = new HiveJDBCResultSet(client, context, new HiveJDBCSettings(), null);
    // The first move reads the fetched row. The second needs another fetch and must throw that
    // fetch's ErrorException with its message key intact.
    assertTrue(resultSet.moveToNextRow());
    try {
      resultSet.moveToNextRow();
      fail();
    } catch (ErrorException e) {
      assertEquals("HIVE_ROW_FETCHING_ERR", e.getMessageKey());
    }
  }
}
