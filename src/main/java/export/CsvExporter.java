/*
 * Runs as a RunnableTask that pulls DocPairs from a DocPairRetriever and writes them as CSV. The
 * output goes to a file, or into a string that is copied to the clipboard on the UI thread. The
 * output has a header naming both connections, then a blank line, then a src_/tgt_ column pair per
 * configured field name, then one row per non-null pair. Progress, cancellation and failure live
 * in volatile fields, which the RunnableTask getters read and which are reported to a
 * ProgressListener.
 */
package export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.pmw.tinylog.Logger;

import app.comparison.DocPairRetriever;
import t3.export.dialog.listeners.DocPair;
import t3.compare.result.export.CsvExportOptions;
import app.eldanex.gui.AppWindow;
import app.utils.ClipboardUtils;
import app.utils.ValueFormatter;
import app.utils.docsview.RunnableTask;
import app.utils.document.DiffType;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

public class CsvExporter implements RunnableTask {

    private DocPairRetriever retriever;
    private final String sourceName;
    private final String targetName;
    private final CsvExportOptions options;
    /**
     * These are volatile because run writes them on its own thread while the getters and reset may
     * be called from others.
     */
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;
    private volatile boolean failed = false;
    private volatile long rowsWritten = 0;
    private volatile long totalRows;
    /**
     * Starts as a listener that ignores every event, so the calls in run need no null checks
     * unless setListener is given null.
     */
    private ProgressListener listener = new NoOpProgressListener(this);


    public CsvExporter(
        DocPairRetriever retriever,
        String sourceName,
        String targetName,
        CsvExportOptions options
    ) {
        this.retriever = retriever;
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.options = options;

        // Read once from the full pair list. Pairs skipped as null are included, so getSize can
        // end below this.
        totalRows = retriever.totalCount();
    }

    @Override
    public void run() {
        // finished is set after either branch, including after a failure or cancellation.
        if (options.copyToClipboard) {
            writeToDisplay();
        } else {
            writeFile();
        }
        finished = true;
        listener.onStart();
    }

    /**
     * The format is Excel's, with the separator, delimiter and quote from options.
     * Try-with-resources closes the printer, which flushes and closes the file. An IOException
     * marks the task failed and notifies the listener.
     */
    private void writeFile() {
        CSVFormat format =
            CSVFormat.EXCEL.withRecordSeparator(options.recordSeparator)
                .withDelimiter(options.delimiter)
                .withQuote(options.quoteChar);

        try (CSVPrinter printer = new CSVPrinter(new FileWriter(new File(options.filePath)), format)) {
            writeRows(printer);
        } catch (IOException ex) {
            failed = true;
            listener.onError(ex);
            Logger.error(ex.getMessage());
        }
    }

    private void writeToDisplay() {
        CSVFormat format =
            CSVFormat.EXCEL.withRecordSeparator(options.recordSeparator)
                .withDelimiter(options.delimiter)
                .withQuote(options.quoteChar);

        StringWriter stringWriter = new StringWriter();
        // Text reaches stringWriter through the BufferedWriter only when it is flushed, which
        // happens as the printer closes.
        try (CSVPrinter printer = new CSVPrinter(new BufferedWriter(stringWriter), format)) {
            writeRows(printer);

            // The clipboard copy is queued on the display thread. A failure there sets failed
            // after run may already have set finished.
            AppWindow.getShell().getDisplay().asyncExec(() -> {
                try {
                    ClipboardUtils.copyText(stringWriter.toString());
                } catch (Exception ex) {
                    failed = true;
                    listener.onError(ex);
                    Logger.error(ex.getMessage());
                }
            });
        } catch (IOException ex) {
            failed = true;
            listener.onError(ex);
            Logger.error(ex.getMessage());
        }

    }

    /**
     * For field names [a, b.c], the column row reads src_a, tgt_a, src_b.c, tgt_b.c. Each data row
     * fills the cells in that same order. Pairs come from the retriever's shared iterator, so the
     * output covers whatever that iterator still holds.
     */
    private void writeRows(CSVPrinter printer) throws IOException {
        printer.printRecord("Source Connection", "Target Connection");
        printer.printRecord(sourceName, targetName);
        printer.println();

        List row0 = new ArrayList<>();
        ValueFormatter formatter = new ValueFormatter();

        for (String f : (List<String>) options.fieldNames) {
            row0.add("src_" + f);
            row0.add("tgt_" + f);
        }
        printer.printRecord(row0);

        while (retriever.hasNext()) {
            // Checked before each pair. Returning early leaves the rows written so far, and the
            // caller still closes the printer.
            if (this.cancelled) {
                return;
            }

            final DocPair doc = retriever.next();
            // A null pair, from a key mismatch, produces no row and no progress update.
            if (doc == null) {
                continue;
            }

            List row = new ArrayList();
            for (String f : (List<String>) options.fieldNames) {

                Document2 srcDocument = doc.getSource();
                DocumentField srcDocField = srcDocument.getField(f);
                Document2 tgtDocument = doc.getTarget();
                DocumentField tgtDocField = tgtDocument.getField(f);

                // A real value is written only when the field exists and neither the document nor
                // the field is marked as the empty source side of a target-only difference.
                // Otherwise a placeholder is written.
                if ((srcDocField != null)
                    && !DiffType.TARGET_ONLY_SOURCE_SIDE.equals(srcDocument.getDiffType())
                    && !DiffType.TARGET_ONLY_SOURCE_SIDE.equals(srcDocField.getDiffType())
                ) {
                    // STRING and SYMBOL fields use the string formatter only when options ask for
                    // it.
                    if (options.formatStringFields
                        && (srcDocField.getType() == FieldType.STRING ||
                        srcDocField.getType() == FieldType.SYMBOL)) {
                        row.add(formatter.formatStringField(srcDocField));
                    } else {
                        row.add(formatter.formatField(srcDocField));
                    }
                } else {
                    if (options.describeUnmatched) {
                        row.add("No source field matched");
                    } else {
                        row.add("null");
                    }
                }

                // Mirrors the source check, using the source-only marker on the target side.
                if ((tgtDocField != null)
                    && !DiffType.SOURCE_ONLY_TARGET_SIDE.equals(tgtDocument.getDiffType())
                    && !DiffType.SOURCE_ONLY_TARGET_SIDE.equals(tgtDocField.getDiffType())
                ) {
                    if (options.formatStringFields
                        && (tgtDocField.getType() == FieldType.STRING ||
                        tgtDocField.getType() == FieldType.SYMBOL)) {
                        row.add(formatter.formatStringField(tgtDocField));
                    } else {
                        row.add(formatter.formatField(tgtDocField));
                    }
                } else {
                    if (options.describeUnmatched) {
                        row.add("No target field matched");
                    } else {
                        row.add("null");
                    }
                }
            }
            printer.printRecord(row);
            rowsWritten++;
            listener.update();
        }
    }

    @Override
    public boolean isReadOnly() {
        return finished;
    }

    @Override
    public boolean isTruncated() {
        return failed;
    }

    @Override
    public void reset() {
        // Only marks the task cancelled. writeRows stops before its next pair.
        cancelled = true;
        listener.onCancel();
    }

    @Override
    public long getTotalSize() {
        return totalRows;
    }

    @Override
    public long getSize() {
        return rowsWritten;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
