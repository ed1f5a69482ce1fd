package com.amazon.hiveserver2.hivecommon;

/**
 * The transportMode setting: binary, sasl or http.
 */
public enum TransportMode {
  BINARY, SASL, HTTP
}
