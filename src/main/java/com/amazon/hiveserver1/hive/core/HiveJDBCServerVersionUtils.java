/*
 * Answers server-capability questions for Hive. parseServerVersion turns a dotted version string
 * into a HiveJDBCServerVersion constant, and the version-dependent methods cast their
 * IServerVersion argument to that enum and switch on it. They therefore expect a value of that
 * enum type; any other IServerVersion implementation makes the cast throw ClassCastException. The
 * remaining methods return fixed answers or read HiveJDBCSettings, for the default auth mech and
 * alias case handling, and the class keeps no fields.
 */
package com.amazon.hiveserver1.hive.core;

import com.amazon.hiveserver1.hivecommon.AuthMech;
import com.amazon.hiveserver1.hivecommon.HiveJDBCCasePreservingAlias;
import com.amazon.hiveserver1.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver1.hivecommon.IServerVersion;
import com.amazon.hiveserver1.hivecommon.IServerVersionUtils;
import com.amazon.hiveserver1.hivecommon.TransportMode;

/**
 * Wraps HiveJDBC IServerVersion interface utilities.
 */
public class HiveJDBCServerVersionUtils implements IServerVersionUtils {

	/**
	 * Fixed column positions that do not depend on the server version: the temporary flag at index
	 * 1 and, below, the table name at index 0.
	 */
	@Override
	public int getIsTemporaryColIndex(IServerVersion in_serverVersion) {
		return 1;
	}

	@Override
	public int getTableNameColIndex(IServerVersion in_serverVersion) {
		return 0;
	}

	@Override
	public IServerVersion parseServerVersion(String in_str) {
		try {
			// Splits on literal dots and reads only the first two tokens, so "0.13.1" gives major
			// 0, minor 13 and returns H_0_13; a non-numeric token or null input throws and is
			// caught below.
			String[] tokens = in_str.split("\\.");
			if (tokens.length >= 1) {
				int major = 0;
				int minor = 0;

				if (tokens.length >= 1) {
					major = Integer.parseInt(tokens[0]);
				}

				if (tokens.length >= 2) {
					minor = Integer.parseInt(tokens[1]);
				}

				// With major 0 every minor value hits one branch: 0.9 and below map to H_0_9, 0.10
				// to 0.13 to their own constants, and 0.14 or higher to H_0_14.
				if (0 == major) {
					if (9 >= minor) {
						return HiveJDBCServerVersion.H_0_9;
					} else if (10 == minor) {
						return HiveJDBCServerVersion.H_0_10;
					} else if (11 == minor) {
						return HiveJDBCServerVersion.H_0_11;
					} else if (12 == minor) {
						return HiveJDBCServerVersion.H_0_12;
					} else if (13 == minor) {
						return HiveJDBCServerVersion.H_0_13;
					} else if (14 <= minor) {
						return HiveJDBCServerVersion.H_0_14;
					}
				}

				// Any major of 1 or more, such as "2.3.0", is treated as H_0_14, the highest
				// constant this parser returns.
				if (1 <= major) {
					return HiveJDBCServerVersion.H_0_14;
				}
			}
		} catch (Exception e) {
			// Unparseable versions are treated as the newest known version
			return HiveJDBCServerVersion.H_0_14;
		}

		// Reached only for a negative major value or input that yields no tokens, such as "...";
		// both map to the oldest constant H_0_9.
		return HiveJDBCServerVersion.H_0_9;
	}

	@Override
	public AuthMech resolveDefaultAuthMech(HiveJDBCSettings in_settings) {
		AuthMech result;

		// Switching on the enum requires m_hiveServerType to be non-null. HiveServer1 always gets
		// NOAUTH; otherwise BINARY gives NOAUTH, HTTP gives UIDPWD, and SASL or a null transport
		// mode gives SASL_PLAIN_UID.
		switch (in_settings.m_hiveServerType) {

		case HiveServer1:
			result = AuthMech.NOAUTH;
			break;

		default:
			if (TransportMode.BINARY == in_settings.m_transportMode) {
				result = AuthMech.NOAUTH;
			} else if (TransportMode.HTTP == in_settings.m_transportMode) {
				result = AuthMech.UIDPWD;
			} else {
				result = AuthMech.SASL_PLAIN_UID;
			}
		}
		return result;
	}

	@Override
	public boolean supportsComplexTypesInResults() {
		return true;
	}

	@Override
	public boolean supportsHttpTransportMode(IServerVersion in_serverVersion) {
		return true;
	}

	/*
	 * Returns a boolean whether the given version of the HiveServer2 supports
	 * DESCRIBE TABLE statement.
	 */
	@Override
	public boolean supportsDescribeTable(IServerVersion in_serverVersion) {
		boolean result = false;

		// Only H_0_9 lacks DESCRIBE TABLE; every other constant, H_0_8 included, reports support.
		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_9:
			result = false;
			break;
		default:
			result = true;
		}

		return result;
	}

	@Override
	public boolean supportsV3Protocol(IServerVersion in_serverVersion) {
		boolean result = false;

		// Protocol V3 starts at H_0_12; V6 and asynchronous operations below start at H_0_13.
		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_12:
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsV6Protocol(IServerVersion in_serverVersion) {
		boolean result = false;

		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsAsynchronousOperations(IServerVersion in_serverVersion) {
		boolean result = false;

		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsCharLength(IServerVersion in_serverVersion) {
		boolean result = false;

		// CHAR length needs H_0_13 or later, as do decimal precision/scale and the CHAR type
		// below.
		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsVarcharLength(IServerVersion in_serverVersion) {
		boolean result = false;

		// VARCHAR length, like the DATE and VARCHAR types below, needs H_0_12 or later.
		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_12:
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsDecimalPrecisionAndScale(IServerVersion in_serverVersion) {
		boolean result = false;

		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsTypeBinary(IServerVersion in_serverVersion) {
		boolean result = false;

		// Lists H_0_8 through H_0_14; since parseServerVersion only returns H_0_9 to H_0_14, every
		// parsed version reports BINARY support, and the same holds for TIMESTAMP below.
		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_9:
		case H_0_12:
		case H_0_13:
		case H_0_14:
		case H_0_8:
		case H_0_10:
		case H_0_11:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsTypeChar(IServerVersion in_serverVersion) {
		boolean result = false;

		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsTypeDate(IServerVersion in_serverVersion) {
		boolean result = false;

		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_12:
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsTypeDecimal(IServerVersion in_serverVersion) {
		boolean result = false;

		// DECIMAL is supported from H_0_11 onward; H_0_11 has its own case but yields the same
		// result as the later versions.
		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_12:
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		case H_0_11:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsTypeReal(IServerVersion in_serverVersion) {
		// REAL is never reported as supported, whatever the version.
		return false;
	}

	@Override
	public boolean supportsTypeTimestamp(IServerVersion in_serverVersion) {
		boolean result = false;

		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_9:
		case H_0_12:
		case H_0_13:
		case H_0_14:
		case H_0_8:
		case H_0_10:
		case H_0_11:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsTypeVarchar(IServerVersion in_serverVersion) {
		boolean result = false;

		switch ((HiveJDBCServerVersion) in_serverVersion) {
		case H_0_12:
		case H_0_13:
		case H_0_14:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean supportsNestedDataTypes(IServerVersion in_serverVersion) {
		return true;
	}

	@Override
	public boolean supportsUnionDataTypes(IServerVersion in_serverVersion) {
		return true;
	}

	@Override
	public boolean supportsDMLstatement(IServerVersion in_serverVersion) {
		boolean result = false;

		switch ((HiveJDBCServerVersion) in_serverVersion) {
			// Only H_0_14 supports DML statements
			case H_0_14:
				result = true;
				break;
			default:
				result = false;
		}

		return result;
	}

	@Override
	public boolean hqlSupportsDefaultOuterJoin(IServerVersion in_serverVersion) {
		boolean result = false;

		// True for H_0_9 and H_0_12 to H_0_14; H_0_8, H_0_10 and H_0_11 fall to the default and
		// report false.
		switch ((HiveJDBCServerVersion) in_serverVersion) {
			case H_0_9:
			case H_0_12:
			case H_0_13:
			case H_0_14:
				result = true;
				break;
			default:
				result = false;
		}

		return result;
	}

	/**
	 * Example: alias col becomes `col`; a null alias becomes `null` through string concatenation.
	 */
	@Override
	public String supportsBackTickedAliases(IServerVersion in_serverVersion, String inAlias) {
		// Always wrap the alias in back ticks.
		return "`" + inAlias + "`";
	}

    /**
     * From here on most answers ignore the version argument and return fixed values, so changing
     * one affects every server version at once.
     */
    @Override
    public boolean supportI16BufferForSmallInt(IServerVersion in_serverVersion) {
        return true;
    }

    @Override
    public boolean supportPushdownCatalogFilter(IServerVersion in_serverVersion) {
        return true;
    }

    @Override
    public boolean supportsAliasingInScalarFun(IServerVersion in_serverVersion) {
        return true;
    }

    @Override
    public boolean supportsGetColumnsAPI(IServerVersion in_serverVersion) {
        return true;
    }

    @Override
    public boolean supportsQueryCommentHints(IServerVersion in_serverVersion) {
        return false;
    }

    @Override
    public boolean isDisableLimitZeroForSimpleQuery() {
        return false;
    }

    @Override
    public boolean hasIssueWithNullTypeMetadata(IServerVersion in_serverVersion) {
        return false;
    }

    @Override
    public boolean hasIssueWithNullTypeData(IServerVersion in_serverVersion) {
        return false;
    }

    @Override
    public boolean supportsGetSchemasAPI(IServerVersion in_serverVersion) {
        return true;
    }

    @Override
    public boolean supportsGetTablesAPI(IServerVersion in_serverVersion) {
        return true;
    }

	@Override
	public boolean needsColumnTypeCastForInsert(IServerVersion in_serverVersion) {
		return false;
	}

	@Override
	public boolean needsInsertOptimization(IServerVersion in_serverVersion) {
		return false;
	}

	@Override
	public boolean preservesAliasCase(HiveJDBCSettings in_settings) {
		// Only the PRESERVE_CASE value keeps alias case; any other value, null included, gives
		// false.
		if (HiveJDBCCasePreservingAlias.PRESERVE_CASE == in_settings.m_lowercaseColumnNameAliase) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean supportsTimeOnlyTimestamp(IServerVersion in_serverVersion) {
		return false;
	}

	@Override
	public boolean supportsDateOnlyTimestamp(IServerVersion in_serverVersion) {
		return false;
	}

    @Override
    public boolean usesTransportMode() {
        return true;
    }
}
