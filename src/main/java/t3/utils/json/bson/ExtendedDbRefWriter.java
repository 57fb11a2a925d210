package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Extended JSON form of a reference: { "$ref" : "collection", "$id" : id, "$db" : "database" }.
 */
class ExtendedDbRefWriter extends ContainerWriter {

    ExtendedDbRefWriter(WriterRegistry c) {
        super(c);
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        DbRefValues ref = new DbRefValues(value);
        append(sb, "{ \"$ref\" : " + quote(ref.collection) + ", \"$id\" : ");
        serializer.write(ref.id, sb, FormatMode.FIELD_VALUE_ONLY);
        if (ref.db != null) {
            append(sb, ", \"$db\" : " + quote(ref.db));
        }
        append(sb, " }");
    }
}
