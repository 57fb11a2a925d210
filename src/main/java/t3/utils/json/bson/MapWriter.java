package t3.utils.json.bson;

import java.util.ArrayList;
import java.util.Map;

import app.utils.FormatMode;

/**
 * Writes a map (such as org.bson.Document) as a shell object, one "key" : value per line.
 */
class MapWriter extends BlockWriter {

    MapWriter(WriterRegistry c) {
        this(c, true);
    }

    MapWriter(WriterRegistry c, boolean multiLine) {
        super(c, multiLine);
    }

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode mode) {
        writeBlock("{", "}", new ArrayList<>(((Map<?, ?>) instance).entrySet()), sb, mode);
    }

    @Override
    protected void writeItem(Object item, StringBuilder sb, FormatMode mode) {
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
        append(sb, quote(String.valueOf(entry.getKey())) + " : ");
        serializer.write(entry.getValue(), sb, FormatMode.NONE);
    }
}
