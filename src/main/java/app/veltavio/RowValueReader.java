/*
 * Reads one column's value in a requested type and passes it through a ColumnValueConverter, so
 * the converter decides the final Java type. Each read method takes the matching typed getter from
 * the column source and hands the result to the converter method of the same type. With a
 * NumericValueMapper, for example, readBoolean on a true column gives 1, while a StringValueMapper
 * gives text.
 */
package app.veltavio;

import t3.veltavio.column.ColumnInfo;
import t3.veltavio.column.ValueReader;

class RowValueReader implements ValueReader {
    final ColumnValueConverter converter;
    final ColumnInfo source;
    /**
     * Used only by readDate, which needs the owning mapper's connection to read the date.
     */
    final RowToDocumentMapper owner;

    RowValueReader(RowToDocumentMapper owner, ColumnValueConverter converter, ColumnInfo source) {
        this.owner = owner;
        this.converter = converter;
        this.source = source;
    }

    @Override
    public Object readString() {
        return converter.convertString(source.getString());
    }

    @Override
    public Object readBoolean() {
        return converter.convertBoolean(source.getBoolean());
    }

    @Override
    public Object readBytes() {
        return converter.convertBytes(source.getBytes());
    }

    @Override
    public Object readDate() {
        // Date reading is the only read that needs the connection, taken from the owning mapper at
        // the time of the call.
        return converter.convertDate(source.getDate(owner.connection));
    }

    @Override
    public Object readDouble() {
        return converter.convertDouble(source.getDouble());
    }

    @Override
    public Object readInteger() {
        return converter.convertInteger(source.getInteger());
    }

    @Override
    public Object readTimestamp() {
        return converter.convertTimestamp(source.getTimestamp());
    }

    @Override
    public Object readJson() {
        return converter.convertJson(source.getJson());
    }

    @Override
    public Object readDecimal() {
        return converter.convertDecimal(source.getDecimal());
    }
}
