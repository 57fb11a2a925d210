package t3.utils.tasks.docexport.io.target;

import java.io.IOException;
import java.io.Writer;

/**
 * Where an export's text goes: a file or the application's clipboard.
 */
public interface ExportTarget {

    /**
     * Opens the target for writing; closing the writer completes the export.
     */
    Writer openWriter() throws IOException;

    /**
     * @return The target as the user sees it, e.g. the file path
     */
    String describe();
}
