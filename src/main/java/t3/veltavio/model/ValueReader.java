package t3.veltavio.model;

/**
 * Answers for the kind of a column, one method a kind; {@link t3.veltavio.column.ColumnType}
 * calls the one that matches it.
 */
public interface ValueReader {

    Object forText();

    Object forBool();

    Object forBytes();

    Object forTimestamp();

    /**
     * For floating-point columns. Exact decimals go to forDoubleValue instead.
     */
    Object forDouble();

    Object forInt32();

    Object forInt64();

    Object forJson();

    /**
     * For exact decimal columns.
     */
    Object forDoubleValue();
}
