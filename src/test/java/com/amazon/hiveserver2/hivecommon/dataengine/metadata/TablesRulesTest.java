/*
 * Checks how HiveJDBCFilter matches JDBC patterns and how HiveJDBCTablesMetadataSource lists
 * tables and fails. Each source is built over a reflective proxy of IHiveClient. The proxy answers
 * isSwitchRestrict with false itself and passes every other call to the test's handler, so a test
 * scripts only the calls it cares about.
 */
package com.amazon.hiveserver2.hivecommon.dataengine.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.hiveserver2.dsi.dataengine.filters.IFilter;
import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.api.IHiveClient;
import com.amazon.hiveserver2.hivecommon.dataengine.filters.HiveJDBCFilter;
import com.amazon.hiveserver2.support.exceptions.ErrorException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * The rules that getTables rests on: the filter's patterns, and the errors of the tables source.
 */
public class TablesRulesTest {
  @Test
  public void filtersMatchJdbcPatterns() {
    // In "t\\_%a_" the escaped underscore is a literal "_", % matches any run of characters and
    // the final _ matches exactly one. So "t_xyzab" matches (with "xyz" for %). "T_AB" matches
    // too, which shows case is ignored. "tx_ab" fails at the literal underscore, and "t_a" fails
    // because one character must follow the "a".
    HiveJDBCFilter filter = new HiveJDBCFilter(MetadataSourceColumnTag.TABLE_NAME, "t\\_%a_");
    assertTrue(filter.filter("t_xyzab"));
    assertTrue(filter.filter("T_AB"));
    assertFalse(filter.filter("tx_ab"));
    assertFalse(filter.filter("t_a"));
    // A null pattern matches every name.
    assertTrue(new HiveJDBCFilter(MetadataSourceColumnTag.TABLE_NAME, null).filter("any"));
    assertTrue(HiveJDBCFilter.hasWildCards("a\\_b%"));
    // Once both wildcards are escaped, none is left, and unescaping only drops the backslashes.
    assertFalse(HiveJDBCFilter.hasWildCards("a\\_b\\%"));
    assertEquals("a_b%", MetadataUtils.UnescapeWildCards("a\\_b\\%"));
  }

  private static HiveJDBCTablesMetadataSource source(InvocationHandler answers, IFilter... filters) throws ErrorException {
    IHiveClient client = (IHiveClient) Proxy.newProxyInstance(TablesRulesTest.class.getClassLoader(),
        new Class<?>[] {IHiveClient.class}, (proxy, method, args) ->
            "isSwitchRestrict".equals(method.getName()) ? false : answers.invoke(proxy, method, args));
    HiveJDBCSettings settings = new HiveJDBCSettings();
    settings.m_pushdownCatalogFunctionFilters = false;
    return new HiveJDBCTablesMetadataSource(null, Map.of(), new ArrayList<>(), new ArrayList<>(List.of(filters)), client, settings);
  }

  private static HiveJDBCTablesMetadataSource source(Exception failure) throws ErrorException {
    // The handler throws the given exception on every client call, so the constructor's first call
    // to the client fails.
    return source((proxy, method, args) -> {
      throw failure;
    }, new HiveJDBCFilter(MetadataSourceColumnTag.SCHEMA_NAME, "%"));
  }

  @Test
  public void withNoSchemaFilterTheTablesOfEverySchemaAreListed() throws Exception {
    // getSchemas gives two schemas, and every other call gives one table row in the schema passed
    // as its first argument. With no schema filter that yields one row for each schema, so exactly
    // two moveToNextRow calls succeed.
    HiveJDBCTablesMetadataSource source = source((proxy, method, args) -> "getSchemas".equals(method.getName())
        ? new ArrayList<>(List.of("a", "b"))
        : new ArrayList<>(List.of(new HiveCommonTablesMetadataSourceRow((String) args[0], "t", "TABLE", null))));
    assertTrue(source.moveToNextRow());
    assertTrue(source.moveToNextRow());
    assertFalse(source.moveToNextRow());
  }

  @Test
  public void aFailingClientGivesTheTablesErrorAndALostLinkPassesThrough() throws Exception {
    try {
      source(new IllegalStateException("broken"));
      fail();
    } catch (ErrorException e) {
      assertEquals("HIVE_METADATA_TABLE_ERR", e.getMessageKey());
    }
    // An error with SQL state 08S01 must reach the caller as the same instance, not wrapped in the
    // tables error.
    ErrorException lost = new ErrorException(101, "COMMUNICATION_LINK_ERR", "gone").setSQLState("08S01");
    try {
      source(lost);
      fail();
    } catch (ErrorException e) {
      assertSame(lost, e);
    }
  }
}
