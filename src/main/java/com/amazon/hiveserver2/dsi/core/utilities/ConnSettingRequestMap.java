package com.amazon.hiveserver2.dsi.core.utilities;

import java.util.Map;
import java.util.TreeMap;

/**
 * The connection settings that a caller gives, by key; keys match whatever their case.
 */
public class ConnSettingRequestMap {
  private final Map<String, Object> m_settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public ConnSettingRequestMap(Map<?, ?> settings) {
    settings.forEach((key, value) -> m_settings.put(String.valueOf(key), value));
  }

  /** @return The setting's value as text, or null. */
  public String getProperty(String key) {
    return m_settings.containsKey(key) ? String.valueOf(m_settings.get(key)) : null;
  }

  /** @return The setting's value as the caller gave it, or null. */
  public Object getObject(String key) {
    return m_settings.get(key);
  }

  public boolean containsKey(String key) {
    return m_settings.containsKey(key);
  }
}
