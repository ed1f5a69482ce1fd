/*
 * Abstract base for a Hive JDBC driver. The constructor stores the component and catalog names,
 * creates the logger, and sets the default driver properties. It then registers the message
 * bundle, sets the vendor name, and installs the message source as the SQL engine's default.
 * Subclasses supply the client factory, query generator and query translator.
 */
package com.amazon.hiveserver1.hivecommon.core;

import com.amazon.hiveserver1.dsi.core.impl.DSIDriver;
import com.amazon.hiveserver1.dsi.core.impl.DSILogger;
import com.amazon.hiveserver1.dsi.core.utilities.Variant;
import com.amazon.hiveserver1.hivecommon.api.IHiveClientFactory;
import com.amazon.hiveserver1.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver1.hivecommon.querytranslation.IQueryGenerator;
import com.amazon.hiveserver1.hivecommon.querytranslation.IQueryTranslator;
import com.amazon.hiveserver1.sqlengine.SQLEngineGenericContext;
import com.amazon.hiveserver1.support.exceptions.ErrorException;
import com.amazon.hiveserver1.support.exceptions.ExceptionBuilder;
import com.amazon.hiveserver1.support.exceptions.ExceptionUtilities;

import java.text.MessageFormat;

/**
 * This class represents a HiveJDBC driver.
 * 
 */
abstract public class HiveJDBCCommonDriver extends DSIDriver
{
    static public final String DRIVER_NAME = "HiveJDBC";

    static public final int DRIVER_MAJOR_VERSION = 1;
    static public final int DRIVER_MINOR_VERSION = 0;
    static public final int DRIVER_HOT_FIX_VERSION = 5;
    /**
     * The four version parts are combined into the version string in setDefaultProperties.
     */
    static public final int DRIVER_BUILD_NUMBER = 1007;

    static public final String RESOURCE_NAME = "messages";

    /**
     * Shared by all driver instances to build error exceptions, using the same 101 that the
     * constructor passes to registerMessages.
     */
    static public ExceptionBuilder s_HiveMessages = new ExceptionBuilder(101);

    private DSILogger m_log;
    private String m_componentName;
    private String m_catalogName;

    protected HiveJDBCCommonDriver(String in_componentName, String in_catalogName, String in_logTag) throws ErrorException
    {
        m_componentName = in_componentName;
        m_catalogName = in_catalogName;
        m_log = new DSILogger(in_logTag);
        // Default properties are set before any messages are registered, so a failure here is
        // reported through s_HiveMessages alone.
        setDefaultProperties();
        // The bundle path uses the package of the runtime class's direct superclass. For a
        // subclass that extends this class directly, that gives
        // "com.amazon.hiveserver1.hivecommon.core.messages".
        StringBuilder sbMsgBundlePath = new StringBuilder(ExceptionUtilities.getPackageName(this.getClass().getSuperclass()));
        sbMsgBundlePath.append(".");
        sbMsgBundlePath.append(RESOURCE_NAME);
        m_msgSrc.registerMessages(sbMsgBundlePath.toString(), 101, m_componentName);
        m_msgSrc.setVendorName("Amazon");
        SQLEngineGenericContext.setDefaultMsgSource(m_msgSrc);
    }

    /**
     * @return  Catalog name associated to the driver
     */
    public String getCatalogName()
    {
        return m_catalogName;
    }

    /**
     * @return the client factory.
     */
    public abstract IHiveClientFactory getClientFactory();

    /**
     * @return Component name associated to the driver
     */
    public String getComponentName()
    {
        return m_componentName;
    }

    /**
     * @return the driver log.
     */ 
    public DSILogger getDriverLog()
    {
        return m_log;
    }

    // Abstract methods

    /**
     * @return  Query generator associated to the driver
     */
    public abstract IQueryGenerator getQueryGenerator();

    /**
     * @return  Query translator associated to the driver
     */
    public abstract IQueryTranslator getQueryTranslator();

    /**
     * Serve as the unloading function for the driver.
     *
     */
    public void unload()
    {
        // After unload, getDriverLog returns null, so callers must not log through the driver
        // afterwards.
        m_log = null;
    }

    /**
     * Sets default driver properties.
     * @throws ErrorException
     */
    private void setDefaultProperties() throws ErrorException 
    {
        try 
        {
            setProperty(DRIVER_NAME_KEY, new Variant(0, DRIVER_NAME));

            // The version parts are zero-padded, so 1, 0, 5 and 1007 format as "01.00.05.1007".
            String hiveVersionStr = MessageFormat.format("{0,number,00}.{1,number,00}.{2,number,00}.{3,number,0000}", DRIVER_MAJOR_VERSION, DRIVER_MINOR_VERSION, DRIVER_HOT_FIX_VERSION, DRIVER_BUILD_NUMBER);
            setProperty(DRIVER_VERSION_KEY, new Variant(0, hiveVersionStr));

            setProperty(10, new Variant(6, 1));

            setProperty(1000, new Variant(5, (short) 1));
        }
        catch (Throwable ex)
        {
            // Any Throwable from the steps above is replaced by a general exception, and the
            // original is not attached as its cause.
            throw s_HiveMessages.createGeneralException(HiveJDBCMessageKey.DRIVER_DEFAULT_PROP_ERR.name());
        }
    }
}
