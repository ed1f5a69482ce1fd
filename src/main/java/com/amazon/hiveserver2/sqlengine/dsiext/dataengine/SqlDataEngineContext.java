package com.amazon.hiveserver2.sqlengine.dsiext.dataengine;

import com.amazon.hiveserver2.sqlengine.SQLEngineGenericContext;

/**
 * The context of one SQL data engine, handed to the query executors that it creates.
 */
public class SqlDataEngineContext extends SQLEngineGenericContext {
}
