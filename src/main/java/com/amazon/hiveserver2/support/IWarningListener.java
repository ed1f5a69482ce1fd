package com.amazon.hiveserver2.support;

/**
 * Receives the warnings that the server reports for an otherwise successful call.
 */
public interface IWarningListener {
  void postWarning(String warning);
}
