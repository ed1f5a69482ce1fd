package com.amazon.hiveserver2.sqlengine;

import com.amazon.hiveserver2.dsi.core.impl.DSIMessageSource;

/**
 * The context that the SQL engine's parts share: the message source that its errors come from.
 */
public class SQLEngineGenericContext {
  private static DSIMessageSource s_defaultMsgSource;

  public static void setDefaultMsgSource(DSIMessageSource msgSource) {
    s_defaultMsgSource = msgSource;
  }
}
