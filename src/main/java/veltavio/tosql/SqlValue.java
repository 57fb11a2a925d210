package veltavio.tosql;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Objects;

/**
 * A value written to a SQL column, held in the Java class of its {@link SqlType}: String for TEXT
 * and JSON, byte[] for BYTES and OBJECTID, Date, Boolean, Double, Integer or Long. A null value is
 * SQL NULL. Two values are equal when their types and contents are equal.
 */
public class SqlValue {

    private final SqlType type;
    private final Object value;

    /**
     * A NULL of the given type.
     */
    public SqlValue(SqlType type) {
        this(type, null);
    }

    public SqlValue(SqlType type, Object value) {
        this.type = Objects.requireNonNull(type);
        this.value = value;
    }

    public SqlType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The value in a form whose equals compares contents (byte arrays are wrapped).
     */
    public Object getNormalizedValue() {
        Object v = getValue();
        // ByteBuffer equality and hash compare contents, while byte arrays compare identity.
        return v instanceof byte[] ? ByteBuffer.wrap((byte[]) v) : v;
    }

    /**
     * The zero value of this value's type: empty text, no bytes, a zero ObjectId, the epoch, false,
     * JSON null, or the number zero.
     */
    public Object getDefaultValue() {
        switch (type) {
            case TEXT:
                return "";
            case BYTES:
                return new byte[0];
            case OBJECTID:
                return new byte[12];
            case TIMESTAMP:
                return new Date(0L);
            case BOOL:
                return Boolean.FALSE;
            case JSON:
                return "null";
            case DOUBLE:
                return Double.valueOf(0d);
            case INT32:
                return Integer.valueOf(0);
            case INT64:
                return Long.valueOf(0L);
            default:
                // Reached only when a constant is added to SqlType without a case here.
                throw new IllegalArgumentException("Unhandled SQL type " + type);
        }
    }

    public boolean isNull() {
        return getValue() == null;
    }

    /**
     * Calls the visitor method for this value's type with the value in that type's class.
     */
    public Object visit(SqlValueVisitor visitor) {
        return type.visit(new ValueDispatcher(this, visitor));
    }

    @Override
    public int hashCode() {
        // All NULLs of one type have the same hash, matching equals.
        if (isNull()) {
            return type.hashCode();
        }
        return 31 * type.hashCode() + (Integer) visit(new HashingVisitor(this));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SqlValue)) {
            return false;
        }
        SqlValue other = (SqlValue) obj;
        // A NULL equals only a NULL of the same type; Double values follow Double.equals, so NaN
        // equals NaN and 0.0 differs from -0.0.
        return type == other.type && Objects.equals(getNormalizedValue(), other.getNormalizedValue());
    }

    @Override
    public String toString() {
        // ByteBuffer's toString prints position, limit and capacity, not the bytes.
        return type + ":" + (value instanceof byte[] ? ByteBuffer.wrap((byte[]) value).toString() : value);
    }
}
