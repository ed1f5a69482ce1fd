package com.amazon.hiveserver2.jdbc.utils;

/**
 * A statement text that cannot be read: an unterminated quote or comment.
 */
public class ParsingException extends Exception {
  private static final long serialVersionUID = 1L;

  public ParsingException(String message) {
    super(message);
  }
}
