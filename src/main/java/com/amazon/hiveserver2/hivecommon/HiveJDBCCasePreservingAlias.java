package com.amazon.hiveserver2.hivecommon;

/**
 * The value of HiveJDBCSettings.m_lowercaseColumnNameAliase that keeps the case of column names.
 */
public final class HiveJDBCCasePreservingAlias {
  public static final Boolean PRESERVE_CASE = Boolean.FALSE;

  private HiveJDBCCasePreservingAlias() {
  }
}
