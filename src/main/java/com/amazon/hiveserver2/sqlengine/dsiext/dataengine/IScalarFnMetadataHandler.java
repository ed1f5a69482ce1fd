package com.amazon.hiveserver2.sqlengine.dsiext.dataengine;

/**
 * Describes the scalar functions that a connection adds to the SQL engine; a connection without
 * any gives null.
 */
public interface IScalarFnMetadataHandler {
}
