/*
 * Supplies the HiveServer1 parts that the common driver asks for (an environment, a Hive client
 * factory, a query generator and a query translator), making a new object on every call.
 */
package com.amazon.hiveserver1.hive.core;

import com.amazon.hiveserver1.dsi.core.interfaces.IEnvironment;
import com.amazon.hiveserver1.hivecommon.api.HiveClientFactory;
import com.amazon.hiveserver1.hivecommon.api.IHiveClientFactory;
import com.amazon.hiveserver1.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver1.hivecommon.querytranslation.HiveJDBCQueryTranslator;
import com.amazon.hiveserver1.hivecommon.querytranslation.IQueryGenerator;
import com.amazon.hiveserver1.hivecommon.querytranslation.IQueryTranslator;
import com.amazon.hiveserver1.support.exceptions.ErrorException;

/**
 * The DSI driver of the HiveServer1 entry classes.
 */
public class Hive1JDBCDriver extends HiveJDBCCommonDriver {
  public Hive1JDBCDriver() throws ErrorException {
    // The component name "HiveJDBC" is registered with the message bundle, getCatalogName returns
    // "Hive", and the last argument becomes the tag of the driver's logger.
    super("HiveJDBC", "Hive", "com.amazon.hiveserver1.HiveJDBC");
  }

  @Override
  public IEnvironment createEnvironment() {
    return new HiveJDBCEnvironment(this);
  }

  @Override
  public IHiveClientFactory getClientFactory() {
    return new HiveClientFactory();
  }

  @Override
  public IQueryGenerator getQueryGenerator() {
    // HiveJDBCQueryTranslator serves as the generator as well, so generator and translator calls
    // each get their own separate instance.
    return new HiveJDBCQueryTranslator();
  }

  /**
   * @return A new translator, since each keeps the statement that it translated.
   */
  @Override
  public IQueryTranslator getQueryTranslator() {
    return new HiveJDBCQueryTranslator();
  }
}
