package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Shell form of a reference: DBRef("collection", id) or DBRef("collection", id, "database").
 */
class DbRefWriter extends ContainerWriter {

    DbRefWriter(WriterRegistry c) {
        super(c);
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        DbRefValues ref = new DbRefValues(value);
        append(sb, "DBRef(" + quote(ref.collection) + ", ");
        serializer.write(ref.id, sb, FormatMode.FIELD_VALUE_ONLY);
        if (ref.db != null) {
            append(sb, ", " + quote(ref.db));
        }
        append(sb, ")");
    }
}
