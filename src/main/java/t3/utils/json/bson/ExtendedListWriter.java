package t3.utils.json.bson;

import java.util.List;

import app.utils.FormatMode;

/**
 * Writes a list as a compact JSON array on one line: [ 1, 2, 3 ].
 */
class ExtendedListWriter extends BlockWriter {

    ExtendedListWriter(WriterRegistry c) {
        super(c, false);
    }

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode mode) {
        writeBlock("[", "]", (List<?>) instance, sb, mode);
    }

    @Override
    protected void writeItem(Object item, StringBuilder sb, FormatMode mode) {
        serializer.write(item, sb, FormatMode.NONE);
    }
}
