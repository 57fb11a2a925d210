package t3.utils.export.formatoptions;

import t3.utils.export.DumpFormat;

/**
 * How a JSON export writes documents: the JSON dialect, whether the documents form one array, and
 * whether commas go between documents that are not in an array, and whether each document is
 * indented over several lines (one field per line) or written on one line.
 */
public class JsonOptions {

    private final DumpFormat format;
    public boolean exportAsArray;
    public boolean commasBetweenDocuments;
    /**
     * Indenting is on unless turned off; the array and comma flags start false.
     */
    public boolean indent = true;

    public JsonOptions(DumpFormat format) {
        this.format = format;
    }

    public DumpFormat getFormat() {
        return format;
    }
}
