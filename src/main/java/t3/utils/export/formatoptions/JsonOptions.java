package t3.utils.export.formatoptions;

import t3.utils.export.DumpFormat;

/**
 * How a JSON export writes documents: the JSON dialect, whether the documents form one array, and
 * whether commas go between documents that are not in an array.
 */
public class JsonOptions {

    private final DumpFormat format;
    public boolean exportAsArray;
    public boolean commasBetweenDocuments;

    public JsonOptions(DumpFormat format) {
        this.format = format;
    }

    public DumpFormat getFormat() {
        return format;
    }
}
