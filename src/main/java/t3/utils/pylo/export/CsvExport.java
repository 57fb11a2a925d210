/*
 * Exposes a CSV source as a QueryResultSet. openCursor returns a ThreadedCsvCursor that runs the
 * importer on a background thread kept in thread and counts down limit for each document read.
 */
package t3.utils.pylo.export;

import java.io.IOException;

import t3.utils.export.TextSource;
import t3.utils.export.csv.CsvDocumentImporter;
import t3.utils.export.formatoptions.CsvOptions;

public class CsvExport implements QueryResultSet {
    final CsvDocumentImporter importer;
    /**
     * Set by the cursor when reading starts; close interrupts it if it is still running before
     * closing the importer.
     */
    Thread thread;
    /**
     * -1 means no limit: the cursor stops only when this reaches exactly 0, so a negative value
     * counted down never stops it.
     */
    int limit;

    public CsvExport(TextSource inputFile, CsvOptions formatOptions) throws IOException {
        this.thread = null;
        this.limit = -1;
        this.importer = new CsvDocumentImporter(inputFile, formatOptions);
    }

    public CsvExport(TextSource file, CsvOptions options, int limit) throws IOException {
        this(file, options);
        this.limit = limit;
    }

    @Override
    public long size() {
        return importer.getSourceSize();
    }

    @Override
    public void close() {
        if (this.thread != null && this.thread.isAlive()) {
            this.thread.interrupt();
        }
        this.importer.close();
    }

    @Override
    public String getDisplayString() {
        return "CSV";
    }

    @Override
    public ResultCursor openCursor() {
        return new ThreadedCsvCursor(this);
    }
}
