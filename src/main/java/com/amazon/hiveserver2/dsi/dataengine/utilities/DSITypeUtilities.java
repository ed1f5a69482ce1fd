package com.amazon.hiveserver2.dsi.dataengine.utilities;

public final class DSITypeUtilities {
  private DSITypeUtilities() {
  }

  /**
   * Puts the part of value from offset, at most length characters (all of it for a negative
   * length), into the wrapper.
   *
   * @return True if more of the value remains after that part.
   */
  public static boolean outputVarCharStringData(String value, DataWrapper wrapper, long offset, long length) {
    if (null == value) {
      wrapper.setData(null);
      return false;
    }
    int start = (int) Math.min(offset, value.length());
    int end = length < 0 ? value.length() : (int) Math.min(value.length(), start + length);
    wrapper.setData(value.substring(start, end));
    return end < value.length();
  }
}
