package t3.utils.codec.text.serializers;

import t3.utils.codec.text.output.IndentingWriter;
import t3.utils.json.bson.BsonWriters;
import t3.utils.json.bson.MutableWriterRegistry;
import t3.utils.json.bson.ValueSerializer2;

/**
 * Value writers for generated shell scripts: BSON values in shell syntax (ObjectId(...),
 * ISODate(...), NumberLong(...)), with line breaks indented by a script's writer.
 */
public final class FieldTreeEditorHost {

    private FieldTreeEditorHost() {
    }

    /** The standard shell-syntax writers, indenting through the given writer. */
    public static ValueSerializer2 wrap(IndentingWriter writer) {
        // The cast throws ClassCastException unless defaultRegistry() returns a
        // MutableWriterRegistry.
        MutableWriterRegistry registry = (MutableWriterRegistry) BsonWriters.defaultRegistry();
        registry.setWriter(writer);
        return registry;
    }
}
