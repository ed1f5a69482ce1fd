package com.amazon.hiveserver2.hivecommon;

/**
 * The HiveServerType setting: 1 or 2.
 */
public enum HiveServerType {
  HiveServer1, HiveServer2
}
