package com.amazon.hiveserver2.dsi.dataengine.interfaces;

import com.amazon.hiveserver2.dsi.dataengine.utilities.DataWrapper;
import com.amazon.hiveserver2.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

/**
 * Rows of catalog metadata, read by column tag.
 */
public interface IMetadataSource {
  void close();

  void closeCursor() throws ErrorException;

  /**
   * Puts the current row's value of the tagged column into the wrapper.
   *
   * @return True if more of the value remains past offset + length.
   */
  boolean getMetadata(MetadataSourceColumnTag tag, long offset, long length, DataWrapper wrapper) throws ErrorException;

  boolean hasMoreRows() throws ErrorException;

  boolean moveToNextRow();
}
