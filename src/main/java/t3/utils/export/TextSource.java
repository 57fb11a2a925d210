package t3.utils.export;

import java.io.IOException;
import java.io.Reader;

/**
 * Text that an import reads, such as a file or a pasted string. It can be opened again, to read
 * from the start, as often as needed.
 */
public interface TextSource {

    /**
     * @return A new reader positioned at the start of the text
     */
    Reader openReader() throws IOException;

    /**
     * @return The size of the text, against which read progress is measured
     */
    long getSize() throws IOException;
}
