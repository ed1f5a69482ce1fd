package com.amazon.hiveserver2.support.exceptions;

public final class ExceptionUtilities {
  private ExceptionUtilities() {
  }

  /**
   * @return The name of the package that holds the given class.
   */
  public static String getPackageName(Class<?> type) {
    return type.getPackage().getName();
  }
}
