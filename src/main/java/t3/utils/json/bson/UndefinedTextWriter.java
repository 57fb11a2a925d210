package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Writes an undefined value as fixed text: undefined, or the text given (the quoted registry
 * passes "null").
 */
class UndefinedTextWriter extends ValueSerializer {

    private final String text;

    UndefinedTextWriter() {
        this("undefined");
    }

    UndefinedTextWriter(String text) {
        this.text = text;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, text);
    }
}
