package veltavio.tosql;

/**
 * One method per {@link SqlType}; {@link SqlType#visit} calls the one for its constant.
 */
public interface SqlTypeVisitor {

    /**
     * A new SqlType needs a method here, and every visitor must implement it.
     */
    Object visitText();

    Object visitBytes();

    Object visitObjectId();

    Object visitTimestamp();

    Object visitBool();

    Object visitJson();

    Object visitDouble();

    Object visitInt32();

    Object visitInt64();
}
