package com.amazon.hiveserver2.hivecommon.querytranslation;

import com.amazon.hiveserver2.sqlengine.aeprocessor.aetree.statement.AEStatements;

import java.util.List;

/**
 * Generates the HiveQL of a statement.
 */
public interface IQueryGenerator {
  /**
   * @return The statement's text with the parameter values in place of its markers.
   */
  String generate(AEStatements statements, List<Object> parameters);
}
