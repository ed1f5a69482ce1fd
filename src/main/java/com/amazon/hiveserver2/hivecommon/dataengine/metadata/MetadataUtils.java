package com.amazon.hiveserver2.hivecommon.dataengine.metadata;

import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.Map;

/**
 * Helpers of the metadata sources.
 */
public final class MetadataUtils {
  private MetadataUtils() {
  }

  /**
   * @return The literal restriction of the column, or null.
   */
  public static String GetRestriction(Map<MetadataSourceColumnTag, String> literalRestrictions, MetadataSourceColumnTag tag) {
    return literalRestrictions.get(tag);
  }

  /**
   * @return The name with its escaped wildcards (\% and \_) made plain; null stays null.
   */
  public static String UnescapeWildCards(String name) {
    return null == name ? null : name.replaceAll("\\\\([%_\\\\])", "$1");
  }

  /**
   * @return True for the driver's error of a lost connection to the server.
   */
  public static boolean checkForCommunicationLinkFailure(Exception e) {
    return e instanceof ErrorException && "08S01".equals(((ErrorException) e).getSQLState());
  }
}
