/*
 * Answers capability questions about a Hive server. parseServerVersion turns a version string into
 * a HiveJDBCServerVersion constant, and many of the supports methods then switch on that constant.
 * Callers therefore parse first and pass the result back in; those switch methods cast the
 * IServerVersion argument, so any other implementation throws ClassCastException and a null
 * argument throws NullPointerException. Many other methods return a fixed answer without reading
 * the version, while resolveDefaultAuthMech and preservesAliasCase read the connection settings
 * instead. No state is kept, so each answer depends only on the arguments of that call.
 */
package com.amazon.hiveserver2.hive.core;

import com.amazon.hiveserver2.hivecommon.AuthMech;
import com.amazon.hiveserver2.hivecommon.HiveJDBCCasePreservingAlias;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.IServerVersion;
import com.amazon.hiveserver2.hivecommon.IServerVersionUtils;
import com.amazon.hiveserver2.hivecommon.TransportMode;

/**
 * HiveJDBC-specific implementation of IServerVersionUtils.
 */
public class HiveJDBCServerVersionUtils implements IServerVersionUtils {
  

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#getIsTemporaryColIndex(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public int getIsTemporaryColIndex(IServerVersion serverVersion) {
    // The column position is fixed at 1 for every server version; the argument is never read.
    return 1;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#getTableNameColIndex(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public int getTableNameColIndex(IServerVersion serverVersion) {
    // Fixed at position 0, one before the is-temporary column, and independent of the version.
    return 0;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#parseServerVersion(java.lang.String
   * )
   */
  public IServerVersion parseServerVersion(String serverVersion) {
    // Parse the server version string into Major and Minor version numbers.
    try {
      // The dot is escaped because split takes a regex, and a bare "." would match every
      // character. For example, "0.13.1" becomes ["0", "13", "1"]. A null string throws
      // NullPointerException here, and the catch below turns it into H_0_14.
      String[] versionsInfo = serverVersion.split("\\.");

      // The check matters for strings made only of dots: ".".split drops the trailing empty pieces
      // and yields a zero-length array, which falls through to H_0_9. An empty string gives [""]
      // instead, and parsing it fails into the catch.
      if (versionsInfo.length >= 1) {
        int major = Integer.parseInt(versionsInfo[0]);
        // With no minor part, for example "0", minor stays 0 and the result is H_0_9.
        int minor = 0;

        if (versionsInfo.length >= 2) {
          // Only the first two components are read, so any patch part is ignored. A non-numeric
          // minor such as "0.x" throws and ends in H_0_14.
          minor = Integer.parseInt(versionsInfo[1]);
        }

        // The 0.x releases map onto individual constants. For example, "0.12.0" gives H_0_12, and
        // any minor from 0 through 9, or a negative one, gives H_0_9.
        if (0 == major) {
          if (9 >= minor) {
            return HiveJDBCServerVersion.H_0_9;
          }

          if (10 == minor) {
            return HiveJDBCServerVersion.H_0_10;
          }

          if (11 == minor) {
            return HiveJDBCServerVersion.H_0_11;
          }

          if (12 == minor) {
            return HiveJDBCServerVersion.H_0_12;
          }

          if (13 == minor) {
            return HiveJDBCServerVersion.H_0_13;
          }

          // Reaching this point means minor is already above 13, so every later 0.x release, such
          // as 0.15, is treated as H_0_14.
          if (14 <= minor) {
            return HiveJDBCServerVersion.H_0_14;
          }

        }

        // Any major of 1 or more, for example "2.3.1", is treated as the newest known constant. A
        // negative major skips this branch and falls to H_0_9.
        if (1 <= major) {
          return HiveJDBCServerVersion.H_0_14;
        }

      }

    } catch (Exception ex) {
      // Any parse failure, such as "abc", a null string or an empty one, yields the newest
      // constant rather than an error.
      return HiveJDBCServerVersion.H_0_14;
    }

    // Reached only for a zero-length split result or a negative major.
    return HiveJDBCServerVersion.H_0_9;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#resolveDefaultAuthMech(com.amazon
   * .hiveserver2.hivecommon.HiveJDBCSettings)
   */
  public AuthMech resolveDefaultAuthMech(HiveJDBCSettings settings) {
    // A null m_hiveServerType throws NullPointerException when the enum switch runs. HiveServer1
    // gets NOAUTH whatever the transport mode is.
    switch (settings.m_hiveServerType) {
      case HiveServer1:
        return AuthMech.NOAUTH;
      default:
        // for all type of versions of hiveserver.
        if (TransportMode.BINARY == settings.m_transportMode) {
          return AuthMech.NOAUTH;
        } else if (TransportMode.HTTP == settings.m_transportMode) {
          return AuthMech.UIDPWD;
        }
    }

    // Reached for other server types when the transport is neither BINARY nor HTTP, including a
    // null transport mode.
    return AuthMech.SASL_PLAIN_UID;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsComplexTypesInResults()
   */
  @Override
  public boolean supportsComplexTypesInResults() {
    // Fixed true, with no server version consulted.
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsHttpTransportMode(com.
   * amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsHttpTransportMode(IServerVersion serverVersion) {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsDescribeTable(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsDescribeTable(IServerVersion serverVersion) {
    // Only H_0_9 is excluded, so every other constant, including H_0_8, reports describe-table
    // support.
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_9:
        return false;
      default:
        return true;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsV3Protocol(com.amazon
   * .hiveserver2
   * .hivecommon.IServerVersion)
   */
  public boolean supportsV3Protocol(IServerVersion serverVersion) {
    // True from 0.12 onward. parseServerVersion never produces H_0_8, so that case can only arrive
    // from elsewhere.
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_12:
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsV6Protocol(com.amazon
   * .hiveserver2
   * .hivecommon.IServerVersion)
   */
  public boolean supportsV6Protocol(IServerVersion serverVersion) {
    // V6 support starts one release later than V3, at 0.13, which also covers every string that
    // parses to H_0_14.
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsAsynchronousOperations
   * (com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsAsynchronousOperations(IServerVersion serverVersion) {
    // Follows the same 0.13-and-later rule as supportsV6Protocol.
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsCharLength(com.amazon
   * .hiveserver2
   * .hivecommon.IServerVersion)
   */
  public boolean supportsCharLength(IServerVersion serverVersion) {
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsVarcharLength(com.amazon
   * .hiveserver2
   * .hivecommon.IServerVersion)
   */
  public boolean supportsVarcharLength(IServerVersion serverVersion) {
    // Varchar lengths start at 0.12, one release before char lengths in supportsCharLength.
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_12:
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#
   * supportsDecimalPrecisionAndScale(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsDecimalPrecisionAndScale(IServerVersion serverVersion) {
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsTypeBinary(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsTypeBinary(IServerVersion serverVersion) {
    // Each listed constant returns true, and any constant missing from the list falls to false.
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_9:
      case H_0_12:
      case H_0_13:
      case H_0_14:
      case H_0_8:
      case H_0_10:
      case H_0_11:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsTypeChar(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsTypeChar(IServerVersion serverVersion) {
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsTypeDate(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsTypeDate(IServerVersion serverVersion) {
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_12:
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsTypeDecimal(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsTypeDecimal(IServerVersion serverVersion) {
    // True for 0.11 and later; the order of the case labels has no effect on the result.
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_12:
      case H_0_13:
      case H_0_14:
      case H_0_11:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsTypeReal(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsTypeReal(IServerVersion serverVersion) {
    // REAL is reported unsupported for every version.
    return false;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsTypeTimestamp(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsTypeTimestamp(IServerVersion serverVersion) {
    // Uses the same set of constants as supportsTypeBinary.
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_9:
      case H_0_12:
      case H_0_13:
      case H_0_14:
      case H_0_8:
      case H_0_10:
      case H_0_11:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsTypeVarchar(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsTypeVarchar(IServerVersion serverVersion) {
    // Matches supportsTypeDate, meaning 0.12 and later.
    switch ((HiveJDBCServerVersion) serverVersion) {
      case H_0_12:
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsNestedDataTypes(com
   * .amazon.hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsNestedDataTypes(IServerVersion version) {
    // Fixed true whatever the version.
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsUnionDataTypes(com
   * .amazon.hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsUnionDataTypes(IServerVersion version) {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsDMLstatement(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsDMLstatement(IServerVersion version) {
    // Only H_0_14 qualifies, and that covers 0.14 and later, any major of 1 or more, and every
    // unparseable version string.
    switch ((HiveJDBCServerVersion) version) {
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#hqlSupportsDefaultOuterJoin(com
   * .amazon.hiveserver2.hivecommon.IServerVersion)
   */
  public boolean hqlSupportsDefaultOuterJoin(IServerVersion version) {
    // Not a simple threshold: H_0_9 and 0.12 onward return true, while H_0_10, H_0_11 and H_0_8
    // return false.
    switch ((HiveJDBCServerVersion) version) {
      case H_0_9:
      case H_0_12:
      case H_0_13:
      case H_0_14:
        return true;
      default:
        return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsBackTickedAliases(com
   * .amazon.hiveserver2.hivecommon.IServerVersion, java.lang.String)
   */
  public String supportsBackTickedAliases(IServerVersion version, String aliasName) {
    // Quotes unconditionally, so "col" becomes "`col`". A null aliasName becomes "`null`" because
    // StringBuilder appends the text "null".
    return new StringBuilder().append("`").append(aliasName).append("`").toString();
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportI16BufferForSmallInt
   * (com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportI16BufferForSmallInt(IServerVersion serverVersion) {
    // Fixed true whatever the version.
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportPushdownCatalogFilter(com
   * .amazon.hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportPushdownCatalogFilter(IServerVersion serverVersion) {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsAliasingInScalarFun(com
   * .amazon.hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsAliasingInScalarFun(IServerVersion serverVersion) {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsGetColumnsAPI(com
   * .amazon.hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsGetColumnsAPI(IServerVersion serverVersion) {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsQueryCommentHints(com
   * .amazon.hiveserver2.hivecommon.IServerVersion)
   */
  public boolean supportsQueryCommentHints(IServerVersion serverVersion) {
    // Fixed false, so no version reports query comment hint support.
    return false;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#isDisableLimitZeroForSimpleQuery
   * ()
   */
  public boolean isDisableLimitZeroForSimpleQuery() {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#hasIssueWithNullTypeMetadata
   * (com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  @Override
  public boolean hasIssueWithNullTypeMetadata(IServerVersion serverVersion) {
    // Fixed false for every version.
    return false;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#hasIssueWithNullTypeData(com
   * .amazon.hiveserver2.hivecommon.IServerVersion)
   */
  @Override
  public boolean hasIssueWithNullTypeData(IServerVersion serverVersion) {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsGetSchemasAPI(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  @Override
  public boolean supportsGetSchemasAPI(IServerVersion serverVersion) {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.amazon.hiveserver2.hivecommon.IServerVersionUtils#supportsGetTablesAPI(com.amazon
   * .hiveserver2.hivecommon.IServerVersion)
   */
  @Override
  public boolean supportsGetTablesAPI(IServerVersion serverVersion) {
    return true;
  }

  @Override
  public boolean needsColumnTypeCastForInsert(IServerVersion serverVersion) {
    return false;
  }

  @Override
  public boolean needsInsertOptimization(IServerVersion serverVersion) {
    return false;
  }

  @Override
  public boolean preservesAliasCase(HiveJDBCSettings settings) {
    // Only the PRESERVE_CASE setting gives true, and any other value, including null, gives false.
    // The comparison is by identity, which is valid for enum constants.
    return HiveJDBCCasePreservingAlias.PRESERVE_CASE == settings.m_lowercaseColumnNameAliase;
  }

  @Override
  public boolean supportsTimeOnlyTimestamp(IServerVersion serverVersion) {
    // Fixed false, like supportsDateOnlyTimestamp below.
    return false;
  }

  @Override
  public boolean supportsDateOnlyTimestamp(IServerVersion serverVersion) {
    return false;
  }

  @Override
  public boolean usesTransportMode() {
    // Fixed true and takes no version argument.
    return true;
  }
}
