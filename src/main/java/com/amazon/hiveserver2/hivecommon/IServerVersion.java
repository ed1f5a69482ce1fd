package com.amazon.hiveserver2.hivecommon;

/**
 * A level of server capabilities, as parsed from the server's version.
 */
public interface IServerVersion {
}
