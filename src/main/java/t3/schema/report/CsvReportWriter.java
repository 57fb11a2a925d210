package t3.schema.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.scheme.analysis.Analysis;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.ValueNode;
import app.utils.NamedThread;
import t3.utils.swt.UiThread;

/**
 * Writes the fields of an analysis as rows of a CSV file.
 */
public class CsvReportWriter extends AbstractReportWriter
{
    /**
     * Creates a new writer for writing CSV reports.
     * @param analysis The analysis to write.
     */
    public CsvReportWriter(Analysis analysis) { super(analysis); }

    /**
     * Starts writing the CSV file in a background thread. Updates will be posted to the
     * {@link ProgressTextReceiver#setText(String)} method.
     * @param location The target location of the file.
     * @param progress Receives the progress text.
     * @return A future holding the written location of the file.
     */
    public CompletableFuture write(File location, ProgressTextReceiver progress)
    {
        final CompletableFuture result = new CompletableFuture();
        // Progress is dropped after cancellation and is otherwise delivered on the UI thread.
        final ProgressTextReceiver wrapped = text ->
        {
            if (result.isCancelled()) {
                return;
            }
            Display.getDefault().asyncExec(() -> progress.setText(text));
        };

        wrapped.setText("Generating document body...");
        // write the main document body
        final NamedThread docWriter = new NamedThread(() ->
        {
            try {
                // All work runs on the worker thread; this writer offers no cancel handling.
                writeCsv(location);
                // done
                UiThread.complete(result, location);
            } catch (final Exception ex) {
                Logger.error(ex, "Unexpected exception while generating documentation.");
                UiThread.completeExceptionally(result, ex);
            }
        }, "Documentation writer");

        docWriter.start();
        return result;
    }

    /**
     * Writes a row for every field to the CSV file.
     * @param location The target file.
     */
    private void writeCsv(File location)
    {
        final StringBuilder builder = new StringBuilder();
        final String eol = System.lineSeparator();
        // Column order must match the values added for each row below.
        builder.append("name,global_probability,total_count,kind,field_type,comments" + eol);

        // write a row for every field node
        for (final Iterator nodes = this.nodes.iterator(); nodes.hasNext(); ) {
            final PathedNode pathedNode = (PathedNode) nodes.next();
            // Only fields become rows; value instances are skipped.
            if ((pathedNode.node instanceof FieldNode) == false) {
                continue;
            }
            final FieldNode node = (FieldNode) pathedNode.node;
            builder.append(StringEscapeUtils.escapeCsv(node.getPath()));
            builder.append(',');
            // The probability is written unformatted, as String.valueOf prints it.
            builder.append(StringEscapeUtils.escapeCsv(String.valueOf(node.getRatio())));
            builder.append(',');
            builder.append(StringEscapeUtils.escapeCsv(String.valueOf(node.getTotalCount())));
            builder.append(',');
            builder.append(StringEscapeUtils.escapeCsv(node.isArrayElement() ? "array element" : "field"));
            builder.append(',');
            builder.append(StringEscapeUtils.escapeCsv(formatTypes(node)));
            builder.append(',');
            // Every cell is CSV-escaped, so commas, quotes and line breaks in paths or comments do
            // not break the row.
            builder.append(StringEscapeUtils.escapeCsv(node.getComment()));
            builder.append(eol);
        }

        // write file
        FileUtils.deleteQuietly(location);
        try {
            try (final OutputStream output = new FileOutputStream(location)) {
                IOUtils.write(builder.toString(), output, StandardCharsets.UTF_8);
                output.flush();
            }
        } catch (final Exception ex) {
            // A partly written file is removed before the error is thrown on.
            FileUtils.deleteQuietly(location);
            // Wrapped unchecked; the worker reports it through the future.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Gets the list of all types this field has.
     * @param node The field node.
     * @return The formatted list of type names.
     */
    private String formatTypes(FieldNode node)
    {
        final StringBuilder typeBuilder = new StringBuilder();
        boolean first = true;
        for (final Iterator valueNodes = node.getChildren().iterator(); valueNodes.hasNext(); ) {
            final ValueNode valueNode = (ValueNode) valueNodes.next();
            if (!first) {
                typeBuilder.append(',');
            }
            typeBuilder.append(valueNode.getType().toString());
            first = false;
        }
        // use brackets unless there is exactly one type
        final String field;
        // One type is written bare, e.g. "String"; none or several get brackets, e.g. "[]" or
        // "[String,Int32]".
        if (node.getChildren().size() == 1) {
            field = typeBuilder.toString();
        } else {
            field = "[" + typeBuilder.toString() + "]";
        }
        return field;
    }
}
