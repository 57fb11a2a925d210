package app.utils;

/**
 * Text written out for a value or document (for the clipboard or a text view).
 */
public final class TextResult {

    public final String text;

    public TextResult(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
