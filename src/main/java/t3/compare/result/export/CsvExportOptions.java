package t3.compare.result.export;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for writing compared document pairs as CSV: where to (a file or the clipboard), the CSV
 * dialect, and which fields make the columns.
 */
public class CsvExportOptions {

    public boolean copyToClipboard;
    public String filePath;
    public String recordSeparator = "\r\n";
    public char delimiter = ',';
    public char quoteChar = '"';
    /** Field paths; each gives a source and a target column. */
    public List fieldNames = new ArrayList();
    /** Strings and symbols are written through formatStringField. */
    public boolean formatStringFields;
    /** A missing field is written as a note instead of "null". */
    public boolean describeUnmatched;
}
