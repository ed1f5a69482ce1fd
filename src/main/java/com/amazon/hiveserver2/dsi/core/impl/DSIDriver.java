package com.amazon.hiveserver2.dsi.core.impl;

import com.amazon.hiveserver2.dsi.core.interfaces.IEnvironment;
import com.amazon.hiveserver2.dsi.core.utilities.Variant;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.Map;

/**
 * The DSI driver: its properties (name, version, ...), its message source and the environments
 * that create connections.
 */
public abstract class DSIDriver {
  /** Property key of the driver's name. */
  public static final int DRIVER_NAME_KEY = 3;
  /** Property key of the driver's version text. */
  public static final int DRIVER_VERSION_KEY = 5;

  protected DSIMessageSource m_msgSrc = new DSIMessageSource();

  private final Map<Integer, Variant> m_properties = new HashMap<>();

  public abstract IEnvironment createEnvironment() throws ErrorException;

  public abstract ILogger getDriverLog();

  public Variant getProperty(int key) {
    return m_properties.get(key);
  }

  public void setProperty(int key, Variant value) {
    m_properties.put(key, value);
  }
}
