package t3.veltavio.column;

/**
 * Reads a column value in the form its {@link ColumnType} gives; each type calls one of these.
 */
public interface ValueReader {

    Object readString();

    Object readBoolean();

    Object readBytes();

    Object readDate();

    Object readDouble();

    Object readInteger();

    Object readTimestamp();

    Object readJson();

    /**
     * ColumnType.visit calls this for both INT64 and DECIMAL columns.
     */
    Object readDecimal();
}
