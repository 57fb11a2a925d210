package t3.utils.json.bson;

import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.FormatMode;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.json.bson.codec.CodecConfig;

/**
 * A writer registry filled by register calls: a value goes to the writer registered for its
 * class, else for its nearest superclass, else for one of its interfaces (null to the one
 * registered for null, else "null"); values no writer takes are written by the driver under the
 * base codec configuration.
 */
public class MutableWriterRegistry implements WriterRegistry {

    private final Map<Class<?>, ValueSerializer> writers = new LinkedHashMap<>();
    private CodecConfig base;
    private IndentWriter writer;

    public void setBase(CodecConfig base) {
        this.base = base;
    }

    public CodecConfig getBase() {
        return base;
    }

    public void register(Class<?> type, ValueSerializer valueWriter) {
        writers.put(type, valueWriter);
    }

    /** The output writer that code generators keep their lines, imports and indents in. */
    public IndentWriter getWriter() {
        return writer;
    }

    public void setWriter(IndentWriter writer) {
        this.writer = writer;
    }

    public void setRegistry(IndentWriter writer) {
        setWriter(writer);
    }

    public void setContext(IndentWriter writer) {
        setWriter(writer);
    }

    /** The writer for the given class, or null when none applies. */
    public ValueSerializer findWriter(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            ValueSerializer found = writers.get(c);
            if (found != null) {
                return found;
            }
        }
        for (Map.Entry<Class<?>, ValueSerializer> entry : writers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().isAssignableFrom(type)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        ValueSerializer found = value == null ? writers.get(null) : findWriter(value.getClass());
        if (value == null && found == null) {
            sb.append("null");
            return;
        }
        if (found != null) {
            IndentWriter previous = writer == null ? null : ValueSerializer.useOutput(writer);
            try {
                found.write(value, sb, mode);
            } finally {
                if (writer != null) {
                    ValueSerializer.useOutput(previous);
                }
            }
        } else if (base != null) {
            sb.append(base.encode(value));
        } else {
            sb.append(value);
        }
    }
}
