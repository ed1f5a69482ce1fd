package com.amazon.hiveserver2.dsi.utilities;

/**
 * Base of the classes that name connection property keys.
 */
public class DSIPropertyKey {
}
