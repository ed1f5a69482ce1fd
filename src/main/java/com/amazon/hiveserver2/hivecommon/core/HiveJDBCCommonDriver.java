package com.amazon.hiveserver2.hivecommon.core;

import com.amazon.hiveserver2.dsi.core.impl.DSIDriver;
import com.amazon.hiveserver2.dsi.core.impl.DSILogger;
import com.amazon.hiveserver2.dsi.core.utilities.Variant;
import com.amazon.hiveserver2.hivecommon.api.IHiveClientFactory;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.hivecommon.querytranslation.IQueryGenerator;
import com.amazon.hiveserver2.hivecommon.querytranslation.IQueryTranslator;
import com.amazon.hiveserver2.sqlengine.SQLEngineGenericContext;
import com.amazon.hiveserver2.support.exceptions.ErrorException;
import com.amazon.hiveserver2.support.exceptions.ExceptionBuilder;
import com.amazon.hiveserver2.support.exceptions.ExceptionUtilities;

import java.text.MessageFormat;

/**
 * A driver for Hive that will connect using a provided {@link IHiveClientFactory}.
 */
public abstract class HiveJDBCCommonDriver extends DSIDriver {

  public static final String DRIVER_NAME = "HiveJDBC";

  public static final int DRIVER_MAJOR_VERSION = 1;
  public static final int DRIVER_MINOR_VERSION = 0;
  public static final int DRIVER_HOT_FIX_VERSION = 5;
  public static final int DRIVER_BUILD_NUMBER = 1007;

  public static final String RESOURCE_NAME = "messages";
	
  /**
   * Shared by every driver instance; BackgroundFetcher also builds its fetch errors from it.
   */
  public static ExceptionBuilder s_HiveMessages = new ExceptionBuilder(101);

  private DSILogger m_log;
  private String m_componentName;
  private String m_catalogName;
  
  /**
   * Default properties are set before the message bundle is registered; a failure there surfaces
   * as DRIVER_DEFAULT_PROP_ERR.
   */
  protected HiveJDBCCommonDriver(String componentName, String catalogName, String messageRepositoryPrefix)
      throws ErrorException {
    m_componentName = componentName;
	m_catalogName = catalogName;
    m_log = new DSILogger(messageRepositoryPrefix);
    setDefaultProperties();

    // The bundle is looked up in the package of the runtime class's superclass. For a direct
    // subclass this gives "com.amazon.hiveserver2.hivecommon.core.messages".
    StringBuilder fullMessageName = new StringBuilder(ExceptionUtilities.getPackageName(getClass().getSuperclass()));
    fullMessageName.append(".").append(RESOURCE_NAME);

    m_msgSrc.registerMessages(fullMessageName.toString(), 101,
        m_componentName);
    m_msgSrc.setVendorName("Amazon");
    // SQL engine contexts created afterwards report errors through this driver's message source.
    SQLEngineGenericContext.setDefaultMsgSource(m_msgSrc);
  }
  
 /**
  * Get the catalog name.
  * 
  * @return The catalog name.
  */
  public String getCatalogName() {
    return m_catalogName;
  }  

 /**
  * Get the client factory object.
  * 
  * @return The client factory to create Hive client objects that will
  * be used to connect to the server.
  */
  abstract public IHiveClientFactory getClientFactory();

  /**
   * Get the component name.
   * 
   * @return The component name.
   */
  public String getComponentName() {
    return m_componentName;
  }
  
  /**
   * Get the logger for the driver.
   * 
   * @return The {@link DSILogger} for this driver.
   */
  @Override
  public DSILogger getDriverLog() {
    return m_log;
  }

  /**
   * Return the Query Generator.
   * 
   * @return The {@link IQueryGenerator} for Hive/Impala Query Generation.
   */
  abstract public IQueryGenerator getQueryGenerator();
  
  /**
   * Return the Query Translator.
   * 
   * @return The {@link IQueryTranslator} for Hive/Impala Query Translation.
   */
  abstract public IQueryTranslator getQueryTranslator();
  
  /**
   * Unload the driver.
   */
  public void unload() {
    // After unload, getDriverLog() returns null.
    m_log = null;
  }

  private void setDefaultProperties() throws ErrorException {
    try {
      setProperty(DRIVER_NAME_KEY, new Variant(0, DRIVER_NAME));

      // Each part is zero-padded, so 1, 0, 5 and 1007 format as "01.00.05.1007".
      String driverVersion = MessageFormat.format("{0,number,00}.{1,number,00}.{2,number,00}.{3,number,0000}",
          DRIVER_MAJOR_VERSION, DRIVER_MINOR_VERSION, DRIVER_HOT_FIX_VERSION, DRIVER_BUILD_NUMBER);
      setProperty(DRIVER_VERSION_KEY, new Variant(0, driverVersion));

      setProperty(10, new Variant(6, 1));
      setProperty(1000, new Variant(5, (short) 1));
    } catch (Throwable e) {
      // Any failure, including unchecked ones, becomes this single general error, and the original
      // cause is not attached.
      throw s_HiveMessages.createGeneralException(HiveJDBCMessageKey.DRIVER_DEFAULT_PROP_ERR.name());
    }
  }
}
