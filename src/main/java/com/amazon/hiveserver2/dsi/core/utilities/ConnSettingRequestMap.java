package com.amazon.hiveserver2.dsi.core.utilities;

import java.util.Map;
import java.util.TreeMap;

/**
 * The connection settings that a caller gives, by key; keys match whatever their case.
 */
public class ConnSettingRequestMap {
  private final Map<String, String> m_settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public ConnSettingRequestMap(Map<?, ?> settings) {
    settings.forEach((key, value) -> m_settings.put(String.valueOf(key), String.valueOf(value)));
  }

  public String getProperty(String key) {
    return m_settings.get(key);
  }

  public boolean containsKey(String key) {
    return m_settings.containsKey(key);
  }
}
