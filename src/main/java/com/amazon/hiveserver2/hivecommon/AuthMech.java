package com.amazon.hiveserver2.hivecommon;

/**
 * The authentication mechanisms, in the order of the AuthMech setting's values (0, 1, 2, ...).
 */
public enum AuthMech {
  NOAUTH, SASL_KERBEROS, SASL_PLAIN_UID, UIDPWD, NOAUTH_SSL, SASL_PLAIN_UIDPWD_SSL
}
