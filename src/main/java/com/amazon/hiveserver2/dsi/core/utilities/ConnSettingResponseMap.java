package com.amazon.hiveserver2.dsi.core.utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings that a connection still lacks: each is required or optional.
 */
public class ConnSettingResponseMap {
  private final Map<String, Boolean> m_missing = new LinkedHashMap<>();

  public void setProperty(String key, boolean required) {
    m_missing.put(key, required);
  }

  /** @return The keys of the missing required settings. */
  public List<String> getRequiredSettings() {
    List<String> required = new ArrayList<>();
    m_missing.forEach((key, isRequired) -> {
      if (isRequired) {
        required.add(key);
      }
    });
    return required;
  }
}
