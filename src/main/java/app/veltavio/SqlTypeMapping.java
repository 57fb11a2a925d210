package app.veltavio;

import java.sql.Types;
import java.util.Collection;
import java.util.List;

import com.google.common.collect.ImmutableList;

import app.utils.document.FieldType;
import t3.veltavio.schema.SourceTable;

/**
 * Which MongoDB field type a SQL column is imported as: the closest type to the column's JDBC
 * type, among the types that the import offers.
 */
public final class SqlTypeMapping {

    /**
     * The field types a SQL import offers for a column; UNDEFINED means "detect from the data".
     */
    public static final List<FieldType> ALL_FIELD_TYPES = ImmutableList.of(FieldType.UNDEFINED, FieldType.STRING,
            FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL,
            FieldType.BOOLEAN, FieldType.DATE, FieldType.BINARY, FieldType.OBJECT_ID);

    private SqlTypeMapping() {
    }

    /**
     * @return The field type for the column's JDBC type when it is among the allowed ones, else
     * UNDEFINED (detected from the data)
     */
    public static FieldType resolveFieldType(SourceTable.Column column, Collection<FieldType> allowed) {
        // A type outside allowed falls back to UNDEFINED, not to a nearby allowed type. For
        // example, INTEGER gives UNDEFINED when only NUMBER is allowed.
        FieldType type = forJdbcType(column.getJdbcType());
        return allowed.contains(type) ? type : FieldType.UNDEFINED;
    }

    private static FieldType forJdbcType(int jdbcType) {
        switch (jdbcType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return FieldType.STRING;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                // TINYINT to INTEGER fit in 32 bits, while BIGINT needs 64.
                return FieldType.NUMBER_INT;
            case Types.BIGINT:
                return FieldType.NUMBER_LONG;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                // Binary floating types become NUMBER. NUMERIC and DECIMAL become NUMBER_DECIMAL,
                // keeping exact decimal digits.
                return FieldType.NUMBER;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return FieldType.NUMBER_DECIMAL;
            case Types.BIT:
            case Types.BOOLEAN:
                return FieldType.BOOLEAN;
            case Types.DATE:
            // TIME values become DATE as well.
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return FieldType.DATE;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return FieldType.BINARY;
            // OBJECT_ID is never derived from a JDBC type. It can only be chosen by hand.
            default:
                return FieldType.UNDEFINED;
        }
    }
}
