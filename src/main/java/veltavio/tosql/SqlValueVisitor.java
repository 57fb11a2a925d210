package veltavio.tosql;

import java.util.Date;

/**
 * One method per {@link SqlType}, each taking the value in that type's Java class (see
 * {@link SqlValue#visit}).
 */
public interface SqlValueVisitor {

    /**
     * TEXT and JSON both arrive as String, so the method called is the only way to tell them
     * apart.
     */
    Object visitTextValue(String value);

    /**
     * BYTES and OBJECTID both arrive as byte[].
     */
    Object visitBytesValue(byte[] value);

    Object visitObjectIdValue(byte[] value);

    Object visitTimestampValue(Date value);

    Object visitBoolValue(Boolean value);

    Object visitJsonValue(String value);

    Object visitDoubleValue(Double value);

    Object visitInt32Value(Integer value);

    Object visitInt64Value(Long value);
}
