package t3.utils.codec.docexport.collection.output;

import java.io.Closeable;
import java.io.IOException;

/**
 * Where an export writes its text, e.g. a SQL script file: opened once, appended to, closed.
 */
public interface ExportOutput extends Appendable, Closeable {

    /**
     * Called once, before the first append.
     */
    void open() throws IOException;
}
