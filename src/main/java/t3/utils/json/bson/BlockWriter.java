package t3.utils.json.bson;

import java.util.List;

import app.utils.FormatMode;

/**
 * Writes items between brackets: one per line at the next indent level, or all on one line.
 */
abstract class BlockWriter extends ContainerWriter {

    private final boolean multiLine;

    BlockWriter(WriterRegistry c, boolean multiLine) {
        super(c);
        this.multiLine = multiLine;
    }

    /** Writes one item (with its name part, if any). */
    protected abstract void writeItem(Object item, StringBuilder sb, FormatMode mode);

    protected void writeBlock(String open, String close, List<?> items, StringBuilder sb, FormatMode mode) {
        if (items.isEmpty()) {
            append(sb, open + close);
            return;
        }
        append(sb, multiLine ? open : open + " ");
        if (multiLine) {
            increaseIndent();
        }
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) {
                append(sb, multiLine ? "," : ", ");
            }
            if (multiLine) {
                newLine(sb);
                indent(sb);
            }
            writeItem(item, sb, mode);
        }
        if (multiLine) {
            decreaseIndent();
            newLine(sb);
            indent(sb);
            append(sb, close);
        } else {
            append(sb, " " + close);
        }
    }
}
