package com.amazon.hiveserver2.jdbc.common;

import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The driver's licence check: the product's licence file must lie in the folder that holds the
 * driver's jar, or its classes.
 */
public class ProductInfoHandler {
  private final String m_licenseFileName;
  private final String m_productName;

  public ProductInfoHandler(String licenseFileName, String productName) {
    m_licenseFileName = licenseFileName;
    m_productName = productName;
  }

  /**
   * @throws ErrorException naming the licence file, where it is not there to be read.
   */
  public void checkLicense() throws ErrorException {
    File folder;
    try {
      folder = new File(ProductInfoHandler.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (URISyntaxException e) {
      throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
          HiveJDBCMessageKey.LIC_FILE_NOT_FOUND_ERR.name(), m_licenseFileName, m_productName, e.getMessage());
    }
    if (folder.isFile()) {
      folder = folder.getParentFile();
    }
    File license = new File(folder, m_licenseFileName);
    if (!license.isFile() || !license.canRead()) {
      throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
          HiveJDBCMessageKey.LIC_FILE_NOT_FOUND_ERR.name(), m_licenseFileName, m_productName, folder.getPath());
    }
  }
}
