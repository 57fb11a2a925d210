package t3.utils.codec.text.serializers;

import t3.utils.codec.text.output.IndentingWriter;
import t3.utils.json.bson.BsonWriters;
import t3.utils.json.bson.MutableWriterRegistry;
import t3.utils.json.bson.WriterRegistry;

/**
 * Value writers for generated shell scripts: BSON values in shell syntax (ObjectId(...),
 * ISODate(...), NumberLong(...)), with line breaks indented by a script's writer.
 */
public final class ShellScriptWriters {

    private ShellScriptWriters() {
    }

    /** The standard shell-syntax writers, indenting through the given writer. */
    public static WriterRegistry wrap(IndentingWriter writer) {
        MutableWriterRegistry registry = (MutableWriterRegistry) BsonWriters.defaultRegistry();
        registry.setWriter(writer);
        return registry;
    }
}
