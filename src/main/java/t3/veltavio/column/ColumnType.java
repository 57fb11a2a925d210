package t3.veltavio.column;

import java.sql.Types;

/**
 * The kind of value a SQL column holds, as a document import reads it. Each kind hands the value
 * to the matching method of a {@link ValueReader}; 64-bit integers go as decimals so that no digit
 * is lost.
 */
public enum ColumnType {
    STRING,
    BYTES,
    TIMESTAMP,
    BOOL,
    JSON,
    DOUBLE,
    INT32,
    INT64,
    DECIMAL;

    /**
     * Each kind calls exactly one reader method, and this method never calls readDate.
     */
    public Object visit(ValueReader reader) {
        switch (this) {
            case BYTES:
                return reader.readBytes();
            case TIMESTAMP:
                return reader.readTimestamp();
            case BOOL:
                return reader.readBoolean();
            case JSON:
                return reader.readJson();
            case DOUBLE:
                return reader.readDouble();
            case INT32:
                return reader.readInteger();
            case INT64:
            // A long above 2^53 (9007199254740992) would lose digits as a double, so INT64 goes to
            // the decimal reader.
            case DECIMAL:
                return reader.readDecimal();
            case STRING:
            default:
                return reader.readString();
        }
    }

    /**
     * Unlike the first visit, INT64 has its own method here, and DECIMAL goes to forDoubleValue.
     */
    public Object visit(t3.veltavio.model.ValueReader reader) {
        switch (this) {
            case BYTES:
                return reader.forBytes();
            case TIMESTAMP:
                return reader.forTimestamp();
            case BOOL:
                return reader.forBool();
            case JSON:
                return reader.forJson();
            case DOUBLE:
                return reader.forDouble();
            case INT32:
                return reader.forInt32();
            case INT64:
                return reader.forInt64();
            case DECIMAL:
                return reader.forDoubleValue();
            case STRING:
            default:
                return reader.forText();
        }
    }

    /**
     * @param jdbcType a {@link Types} constant
     * @param typeName the server's name of the type, which tells JSON columns apart
     */
    public static ColumnType fromJdbc(int jdbcType, String typeName) {
        // The JDBC type code decides first. The type name matters only for codes not listed below.
        switch (jdbcType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return BOOL;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return INT32;
            case Types.BIGINT:
                return INT64;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return DOUBLE;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return DECIMAL;
            case Types.DATE:
            // TIME and the zoned kinds also count as TIMESTAMP, so ColumnSet reads them with
            // getTimestamp.
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return TIMESTAMP;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return BYTES;
            default:
                // Any other code, such as VARCHAR, CLOB, ARRAY or OTHER, is JSON when the type
                // name starts with "json" in any case. So "JSON" and "jsonb" both match, and
                // everything else is STRING.
                return typeName != null && typeName.toLowerCase().startsWith("json") ? JSON : STRING;
        }
    }
}
