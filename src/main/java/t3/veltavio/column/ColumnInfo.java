package t3.veltavio.column;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import t3.veltavio.connection.DatabaseConnection;

/**
 * One value of a row read from a SQL server, with the kind of its column. The getters give the
 * value in the form that kind is read as; a SQL NULL gives null from each.
 */
public class ColumnInfo {

    private final ColumnType type;
    private final Object value;
    private final boolean nested;

    /**
     * @param nested whether the column holds an array or a structure rather than a plain value
     */
    public ColumnInfo(ColumnType type, Object value, boolean nested) {
        this.type = type;
        this.value = value;
        this.nested = nested;
    }

    public ColumnType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNested() {
        return nested;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    public Boolean getBoolean() {
        // A value that is already a Boolean, or null, is returned as it stands, so this cast never
        // fails.
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any nonzero number is true, such as 2 or -1. The number is cut to an int first, so
            // the long 4294967296 becomes 0 and reads as false, and 0.5 does too.
            return ((Number) value).intValue() != 0;
        }
        // After trimming, text other than "true" in any case reads as false instead of failing.
        return Boolean.valueOf(value.toString().trim());
    }

    public byte[] getBytes() {
        // Text is encoded with the platform's default charset.
        return value == null || value instanceof byte[] ? (byte[]) value : value.toString().getBytes();
    }

    /**
     * The value as a date; text is read in the JDBC escape form ("yyyy-mm-dd hh:mm:ss" or
     * "yyyy-mm-dd"), numbers as epoch milliseconds.
     */
    public Date getDate(DatabaseConnection connection) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        // Text of ten characters or fewer is read in the "yyyy-mm-dd" form, and longer text must
        // be a full timestamp. Text that fits neither throws IllegalArgumentException.
        return text.length() <= 10 ? java.sql.Date.valueOf(text) : Timestamp.valueOf(text);
    }

    public Double getDouble() {
        if (value == null) {
            return null;
        }
        // Text that is not a number throws NumberFormatException.
        return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
    }

    public Integer getInteger() {
        if (value == null) {
            return null;
        }
        // A Number is cut to an int, which drops the high bits of a long or the fraction of a
        // decimal. Text must be a whole number in int range, or NumberFormatException is thrown.
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    /**
     * @return The value in epoch milliseconds
     */
    public Long getTimestamp() {
        // Goes through getDate, so text and numbers are read the same way as there.
        Date date = getDate(null);
        return date == null ? null : date.getTime();
    }

    public JsonElement getJson() {
        // Text that is not valid JSON throws JsonSyntaxException.
        return value == null ? null : JsonParser.parseString(value.toString());
    }

    public BigDecimal getDecimal() {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Numbers are read through their text, so the Double 0.1 gives 0.1 and not its exact
        // binary value.
        return new BigDecimal(value.toString().trim());
    }
}
