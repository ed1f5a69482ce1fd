/*
 * Pins two rules of HiveJDBCServerVersionUtils. The first maps a server version string to a
 * HiveJDBCServerVersion level. The second is which AuthMech resolveDefaultAuthMech picks from the
 * server type and transport mode in the settings.
 */
package com.amazon.hiveserver2.hive.core;

import static org.junit.Assert.assertEquals;

import com.amazon.hiveserver2.hivecommon.AuthMech;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.HiveServerType;
import com.amazon.hiveserver2.hivecommon.TransportMode;
import org.junit.Test;

/**
 * The rules that connect rests on: the server version's level and the default mechanism.
 */
public class ServerVersionRulesTest {
  @Test
  public void serverVersionsMapToTheirLevels() {
    HiveJDBCServerVersionUtils utils = new HiveJDBCServerVersionUtils();
    // 0.8.1 maps to H_0_9, the lowest level used here, while 0.12.0 and 0.13 map to their own
    // levels and 3.1.2 to H_0_14.
    assertEquals(HiveJDBCServerVersion.H_0_9, utils.parseServerVersion("0.8.1"));
    assertEquals(HiveJDBCServerVersion.H_0_12, utils.parseServerVersion("0.12.0"));
    assertEquals(HiveJDBCServerVersion.H_0_13, utils.parseServerVersion("0.13"));
    assertEquals(HiveJDBCServerVersion.H_0_14, utils.parseServerVersion("3.1.2"));
    // Both text after the numbers and a string with no numbers at all give H_0_14.
    assertEquals(HiveJDBCServerVersion.H_0_14, utils.parseServerVersion("2.2.224 (2023-09-17)"));
    assertEquals(HiveJDBCServerVersion.H_0_14, utils.parseServerVersion("unknown"));
    // A leading minus sign gives H_0_9.
    assertEquals(HiveJDBCServerVersion.H_0_9, utils.parseServerVersion("-1.0"));
  }

  @Test
  public void theDefaultMechanismFollowsServerAndTransport() {
    HiveJDBCServerVersionUtils utils = new HiveJDBCServerVersionUtils();
    HiveJDBCSettings settings = new HiveJDBCSettings();
    // HiveServer1 with the transport left unset gives NOAUTH.
    settings.m_hiveServerType = HiveServerType.HiveServer1;
    assertEquals(AuthMech.NOAUTH, utils.resolveDefaultAuthMech(settings));
    // HiveServer2 gives NOAUTH on binary, UIDPWD on HTTP and SASL_PLAIN_UID on SASL, so only the
    // transport decides among these three.
    settings.m_hiveServerType = HiveServerType.HiveServer2;
    settings.m_transportMode = TransportMode.BINARY;
    assertEquals(AuthMech.NOAUTH, utils.resolveDefaultAuthMech(settings));
    settings.m_transportMode = TransportMode.HTTP;
    assertEquals(AuthMech.UIDPWD, utils.resolveDefaultAuthMech(settings));
    settings.m_transportMode = TransportMode.SASL;
    assertEquals(AuthMech.SASL_PLAIN_UID, utils.resolveDefaultAuthMech(settings));
  }
}
