package t3.utils.export;

import java.io.Reader;
import java.io.StringReader;

/**
 * Text given directly, such as pasted CSV; its size is its length in characters.
 */
public class StringDataSource implements TextSource {

    private final String text;

    public StringDataSource(String text) {
        this.text = text;
    }

    @Override
    public Reader openReader() {
        return new StringReader(text);
    }

    @Override
    public long getSize() {
        return text.length();
    }
}
