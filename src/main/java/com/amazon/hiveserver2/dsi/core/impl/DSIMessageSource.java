package com.amazon.hiveserver2.dsi.core.impl;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message bundles that the driver registers, by component id. Error texts are read from them.
 */
public class DSIMessageSource {
  private static final Map<Integer, ResourceBundle> s_bundles = new ConcurrentHashMap<>();
  private static final Map<Integer, String> s_components = new ConcurrentHashMap<>();
  private static volatile String s_vendorName = "";

  public void registerMessages(String bundleName, int componentId, String componentName) {
    s_bundles.put(componentId, ResourceBundle.getBundle(bundleName));
    s_components.put(componentId, componentName);
  }

  public void setVendorName(String vendorName) {
    s_vendorName = vendorName;
  }

  /**
   * @return The text of the message key with its parameters, or the key itself where no bundle
   *         holds it.
   */
  public static String getMessage(int componentId, String key, Object... parameters) {
    ResourceBundle bundle = s_bundles.get(componentId);
    try {
      String text = MessageFormat.format(bundle.getString(key), parameters);
      return "[" + s_vendorName + "][" + s_components.get(componentId) + "](" + componentId + ") " + text;
    } catch (MissingResourceException | NullPointerException e) {
      return key + " " + Arrays.toString(parameters);
    }
  }
}
