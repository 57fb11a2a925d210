package t3.schema.report;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.selection.chart.ChartFactory;
import app.scheme.analysis.Analysis;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.ValueNode;
import app.utils.NamedThread;
import app.utils.TextUtils;
import t3.utils.swt.UiThread;
import t3.utils.gui.chart.SceneRenderer;

/**
 * Writes an analysis report including charts to a document.
 */
public class ChartReportWriter extends AbstractReportWriter
{
    /**
     * The maximum length to truncate long string to keep the report from overflowing.
     */
    public static final int TRUNCATE_LENGTH = 50;

    /**
     * Creates a new writer for writing report documents with charts.
     * @param analysis The analysis to write.
     */
    public ChartReportWriter(Analysis analysis) { super(analysis); }

    /**
     * Starts writing the document. Charts are rendered first (unless the report is empty), then the document
     * is written in a background thread. Updates will be posted to the {@link ProgressTextReceiver#setText(String)} method.
     * @param parent The parent host control of the charts. Must be GUI thread.
     * @param target The document to write.
     * @param location The target location of the document.
     * @param progress Receives the progress text.
     * @return A future holding the written location of the document.
     */
    public CompletableFuture write(Composite parent, ReportDocument target, File location, ProgressTextReceiver progress)
    {
        final CompletableFuture result = new CompletableFuture();
        // Progress updates are dropped once cancelled and are otherwise posted to the SWT UI
        // thread, so the caller's handler never runs on a worker thread.
        final ProgressTextReceiver wrapped = text ->
        {
            if (result.isCancelled()) {
                return;
            }
            Display.getDefault().asyncExec(() -> progress.setText(text));
        };

        // An empty report has no charts, so the document is written at once.
        if (isEmptyReport()) {
            writeDocument(target, result, wrapped, location);
        } else {
            renderCharts(parent, target, result, wrapped)
                    .whenComplete((s, ex) -> {
                        // A failed chart render fails the whole write; no document is produced.
                        if (ex != null) {
                            result.completeExceptionally(ex);
                        } else {
                            // charts are done, write the document
                            writeDocument(target, result, wrapped, location);
                        }
                    });
        }

        return result;
    }

    /**
     * Writes the document to disk. To be called after the charts have been generated into the document.
     * @param target The target document to write into.
     * @param result The future that wraps the result.
     * @param wrapped The wrapper of the progress text receiver.
     * @param location The document location.
     */
    private void writeDocument(ReportDocument target, CompletableFuture result, ProgressTextReceiver wrapped,
                               File location)
    {
        // Runs on the calling thread before the worker starts.
        wrapped.setText("Generating document body...");
        // write the main document body
        final NamedThread docWriter = new NamedThread(() ->
        {
            try {

                // write head section
                String comment = this.analysis.root.getComment();
                // Kept for scan modes not listed below.
                String scanStrategy = "[Custom]";

                // A comment of only whitespace is replaced by a hint text.
                if (comment.trim().length() == 0) {
                    comment = "(No description available. To provide one, add a comment to the root node of the analysis)";
                }

                switch (analysis.getScope()) {
                    case FIRST_DOCS:
                        scanStrategy = "First documents";
                        break;
                    case LAST_DOCS:
                        scanStrategy = "Last documents";
                        break;
                    case ALL_DOCS:
                        scanStrategy = "All documents";
                        break;
                    case RANDOM_DOCS:
                        scanStrategy = "Random sampling";
                        break;
                    default:
                        break;
                }
                target.addHeader(
                        "Analysis Report",
                        comment,
                        this.analysis.getSource().getDatabaseName() + "." + this.analysis.getSource().getCollectionName(),
                        "Duration:\t\t" + java.util.concurrent.TimeUnit.SECONDS.convert(this.analysis.getDurationMillis(),
                                TimeUnit.MILLISECONDS) + " seconds\n" +
                                "Start-Time:\t\t" + this.analysis.getStartDateText() + "\n" +
                                "End-Time:\t\t" + this.analysis.getEndDateText() + "\n" +
                                "Username:\t\t" + TextUtils.truncate(this.analysis.getUserName(), TRUNCATE_LENGTH) + "\n" +
                                "Analyzed Documents:\t" + this.analysis.getNodeCount() + "\n" +
                                "Scan Mode:\t\t" + scanStrategy);

                // write summary table
                target.addSummaryRow(this.analysis.getSummaryField(), this.analysis.getSummaryType(),
                        this.analysis.getSummaryProbability());

                // write the main section
                if (!isEmptyReport())
                {
                    // The field section runs the image writers collected while rendering the
                    // charts, so it must come after renderCharts.
                    target.startFieldSection();
                    writeFieldsSection(target);
                }

                // Completion is reported only after the document is saved.
                target.save(location, wrapped);
                // done
                UiThread.complete(result, location);
            } catch (final Exception ex) {
                Logger.error(ex, "Unexpected exception while generating documentation.");
                // Any failure is logged and passed to the future rather than lost with the thread.
                UiThread.completeExceptionally(result, ex);
            }
        }, "Documentation writer");

        // Not started if cancelled already, e.g. while charts were rendering.
        if (result.isCancelled()) {
            return;
        }

        // monitor for cancellation
        result.whenComplete((BiConsumer<File, Throwable>) (file, throwable) -> {
            // Only cancellation interrupts the writer; normal or failed completion does not.
            if (result.isCancelled()) {
                // stop the doc-writer thread
                docWriter.interrupt();
            }
        });
        docWriter.start();
    }

    /**
     * Renders the charts in a background thread (and JavaFX thread accordingly).
     * @param parent The GUI parent control.
     * @param target The report to write the charts to.
     * @param result The future of the whole write operation.
     * @param wrapped The progress handler.
     * @return A future to wait on for completion.
     */
    private CompletableFuture<Void> renderCharts(Composite parent, ReportDocument target, CompletableFuture result,
                                                 ProgressTextReceiver wrapped)
    {
        // 1-initializing generation of charts
        final ChartFactory factory = new ChartFactory(CHART_WIDTH, CHART_HEIGHT, true);
        // Rendering goes through the given GUI parent.
        final SceneRenderer renderer = new SceneRenderer(parent);

        wrapped.setText("Converting charts to images...");
        // 1.0-prepare chart generation -- assemble chart generators
        nodes.forEach((Consumer<PathedNode>) node -> {
            if (node.node instanceof FieldNode) {
                final FieldNode fieldNode = (FieldNode) node.node;
                final ChartTask task = new ChartTask();
                task.sceneSupplier = () -> factory.buildTypeChart(fieldNode);
                task.imageWriterFactory = imageObject -> addChartImage(target,
                        (String) ChartFactory.getDistributionTitle(fieldNode).orElse(""), (byte[]) imageObject);
                node.tasks.add(task);
            } else {
                final ValueNode valueNode = (ValueNode) node.node;
                final ChartTask task = new ChartTask();
                task.sceneSupplier = () -> factory.buildTypeChart(valueNode);
                task.imageWriterFactory = imageObject -> addChartImage(target,
                        (String) ChartFactory.getDistributionTitle(valueNode).orElse(""), (byte[]) imageObject);
                node.tasks.add(task);

                valueNode.accept(new ChartSectionVisitor(this, factory, target, node));
            }
        });

        // 1.1-Generating charts with live preview
        final long chartCount = nodes.stream().flatMap(nodeTuple -> nodeTuple.tasks.stream()).count();
        final AtomicInteger progress = new AtomicInteger();
        // get everything completed before continuing with task. Otherwise UI won't have charts.
        final CompletableFuture<Void> chartsCreated = CompletableFuture.allOf(nodes.stream()
                .flatMap(nodeTuple -> nodeTuple.tasks.stream()
                        .map(task -> renderer.render(() -> {
                            // An empty Optional from the supplier yields no scene.
                            return ((Optional) task.sceneSupplier
                                    .get()).map((Function<Region, Scene>) region ->
                            {
                                // place the chart on a white, padded background at report size
                                final StackPane holder = new StackPane();
                                holder.setBackground(new Background(new BackgroundFill(new Color(1, 1, 1, 1),
                                        CornerRadii.EMPTY, Insets.EMPTY)));
                                holder.getChildren().add(region);
                                holder.setPadding(new Insets(10));
                                holder.setAlignment(Pos.TOP_CENTER);
                                // The 20 extra pixels cover the 10-pixel padding on each side: 820
                                // x 520.
                                return new Scene(holder, CHART_WIDTH + 20, CHART_HEIGHT + 20);
                            });
                        }, result).thenAccept(image -> {
                            // No image means no writer, and the chart is skipped in the document.
                            if (image != null) {
                                task.imageWriter = (Runnable) task.imageWriterFactory.apply(image);
                            }
                            // Progress goes up even when no image was produced, so it still
                            // reaches the total.
                            wrapped.setText("Converting charts to images" + " (" + progress.incrementAndGet() + "/" + chartCount + ")...");
                        }))
                ).collect(Collectors.toList()).toArray(new CompletableFuture[0]));
        return chartsCreated;
    }

    /**
     * Saves the chart image to the report and creates the task that places it in the document.
     * @param target The report where the data should go.
     * @param caption The caption of the image.
     * @param data The image data.
     * @return A task that adds the image with its caption to the document.
     */
    final Runnable addChartImage(ReportDocument target, String caption, byte[] data)
    {
        // The image data is saved while rendering; only placing it is deferred to the returned
        // task.
        String imageId = target.saveImage("chart", data);
        return () -> target.addImage(caption, imageId);
    }

//**********************************************************************************************************************
// implementation
//**********************************************************************************************************************

    /**
     * Writes the fields section of the report to the document specified.
     * @param document The document.
     */
    private void writeFieldsSection(ReportDocument document)
 {
        // Heading 1
        document.addHeading(HeadingStyle.Heading1, "Fields Details");
        // explanatory note
        document.addContent(document
                .createTextBuilder()
                .text("The following chart shows the type distribution of "
                        + "fields present inside the root document. This does not include any deeper "
                        + "path, just the root level.")
                .build());

        // Doc-root chart
        nodes.get(0).tasks.forEach((Consumer<ChartTask>) chart -> {
            if (chart.imageWriter != null) {
                chart.imageWriter.run();
            }
        });

        // write all fields recursively, skipping the root
        nodes.stream().skip(1).forEach(node -> writeFieldDetails(document, node));
    }

    /**
     * Writes the details of the given field.
     * @param document The document to write the field details to.
     * @param node The field node to write.
     */
    private void writeFieldDetails(ReportDocument document, PathedNode node)
    {
        if (node.node instanceof FieldNode) {
            writeField(document, node);
        } else {
            writeInstance(document, node);
        }
    }

//**********************************************************************************************************************
// Utility
//**********************************************************************************************************************

    /**
     * Formats the given path/index to be inserted as the prefix of a node.
     * @param index The path to process.
     * @return The display friendly name
     */
    private String formatIndex(List<?> index)
    {
        // Every item gets a trailing dot, e.g. [1, 2, 3] becomes "1.2.3." and an empty path gives
        // "".
        return index.stream().map(item -> item.toString()).reduce("", (x, y) -> x + y + ".");
    }

    /**
     * Gets the heading style associated with the desired level.
     * @param level The level to get.
     * @return The heading style; the level is clamped to <code>[1; 9]</code>.
     */
    private HeadingStyle headingLevel(int level)
    {
        // Clamped, so deeper paths share level 9 and an empty path gets level 1; the default case
        // cannot be reached.
        switch (Math.max(1, Math.min(9, level))) {
            case 1:
                return HeadingStyle.Heading1;
            case 2:
                return HeadingStyle.Heading2;
            case 3:
                return HeadingStyle.Heading3;
            case 4:
                return HeadingStyle.Heading4;
            case 5:
                return HeadingStyle.Heading5;
            case 6:
                return HeadingStyle.Heading6;
            case 7:
                return HeadingStyle.Heading7;
            case 8:
                return HeadingStyle.Heading8;
            case 9:
                return HeadingStyle.Heading9;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Write the field details from the given node to the document.
     * @param document The target document to write into.
     * @param node The node to process,
     */
    private void writeField(ReportDocument document, PathedNode node)
    {
        document.addHeading(headingLevel(node.path.size()),
                formatIndex(node.path) + " Field '" + TextUtils.truncate(((FieldNode) node.node).getSourceName(), TRUNCATE_LENGTH) + "'");
        writeDescription(document, ((FieldNode) node.node).getComment());
        writeFieldProbabilities(document, (FieldNode) node.node);
        node.tasks.forEach((Consumer<ChartTask>) chart -> {
            if (chart.imageWriter != null) {
                chart.imageWriter.run();
            }
        });
    }

    /**
     * Adds the field probabilities to the document.
     * @param document The document to which to add the probabilities.
     * @param field The field being explained.
     */
    private void writeFieldProbabilities(ReportDocument document, FieldNode field)
    {
        final TextBuilder builder = document.createTextBuilder();

        if (field.getParentField().isRoot()) {
            builder
                    .text("This field is located inside the root document and has a "
                            + "probability of ")
                    .highlight(TextUtils.formatPercent(field.getProbability()))
                    .text(" to be present.").newLine()
                    .text("The following chart shows all the types that this field assumes over the sampled data-set.");
            builder.newLine();

        } else if (field.isArrayElement()) {
            // Throws if the index text is not a whole number.
            final int index = Integer.parseInt(field.getSourceName());
            // Only 1 to 3 get their own suffixes; 11 to 13 and 21 and up keep "th", e.g. "21th".
            String tempTerm = Integer.toString(index) + "th";
            switch (index) {
                case 1:
                    tempTerm = "1st";
                    break;
                case 2:
                    tempTerm = "2nd";
                    break;
                case 3:
                    tempTerm = "3rd";
                    break;
                default:
            }
            final String arrayIndex = tempTerm;

            builder
                    .text("When an instance of the parent ")
                    .path(field.getParent())
                    .text(" of this field is of type Array, then the probability for it "
                            + "having a ")
                    .highlight(arrayIndex)
                    .text(" element is ")
                    .highlight(TextUtils.formatPercent(field.getProbability()))
                    .text(".").newLine()
                    .text("Including all possible instances of its parent, the "
                            + "probability for this field being the ")
                    .highlight(arrayIndex)
                    .text(" element in an array is ")
                    .highlight(TextUtils.formatPercent(field.getParentProbability()))
                    .text(".").newLine()
                    .text("Across all documents in the sampled data set, there is a ")
                    .highlight(TextUtils.formatPercent(field.getRatio()))
                    .text(" chance to encounter a value at path ")
                    .path(field)
                    .text(".");

        } else {
            builder
                    .text("When an instance of the parent ")
                    .path(field.getParent())
                    .text(" of this field is of type Object, then the probability for "
                            + "this field to occur is ")
                    .highlight(TextUtils.formatPercent(field.getProbability()))
                    .text(".").newLine()
                    .text("Including all possible instances of its parent, the "
                            + "probability for this field to occur is ")
                    .highlight(TextUtils.formatPercent(field.getParentProbability()))
                    .text(".").newLine()
                    .text("Across all documents in the sampled data set, there is a ")
                    .highlight(TextUtils.formatPercent(field.getRatio()))
                    .text(" chance to encounter a value at path ")
                    .path(field)
                    .text(".");
        }

        document.addContent(builder.build());
    }

    /**
     * Write type details.
     * @param document The document to write to.
     * @param field The field whose type data to write.
     */
    private void writeTypeDetails(ReportDocument document, ValueNode field)
    {
        final TextBuilder builder = document.createTextBuilder();

        // type details
        if (field.getField().isArrayElement()) {
            builder
                    .text("The probability that the array element ")
                    .path(field.getField())
                    .text(" is of type ")
                    .highlight(field.getTypeName())
                    .text(" is ")
                    .highlight(TextUtils.formatPercent(field.getProbability()))
                    .text(".").newLine()
                    .text("Across all documents in the sampled data set, there is a ")
                    .highlight(TextUtils.formatPercent(field.getRatio()))
                    .text(" chance to encounter a ")
                    .highlight(field.getTypeName())
                    .text(" value at path ")
                    .path(field.getField())
                    .text(".");
        } else {
            builder
                    .text("The probability that the field ")
                    .path(field.getField())
                    .text(" is of type ")
                    .highlight(field.getTypeName())
                    .text(" is ")
                    .highlight(TextUtils.formatPercent(field.getProbability()))
                    .text(".").newLine()
                    .text("Across all documents in the sampled data set, there is a ")
                    .highlight(TextUtils.formatPercent(field.getRatio()))
                    .text(" chance to encounter a ")
                    .highlight(field.getTypeName())
                    .text(" value at path ")
                    .path(field.getField())
                    .text(".");

        }

        document.addContent(builder.build());
    }

    /**
     * If the specified descriptive/documentary text is non empty, it is added to the document.
     * @param document The document for the description, if any.
     * @param description An optional description, documentation text to be added to the document.
     */
    private void writeDescription(ReportDocument document, String description)
    {
        // Null, empty and whitespace-only descriptions add nothing.
        if (description != null && !description.trim().isEmpty()) {
            document.addDescription(description);
        }
    }

    /**
     * Writes the details of the given instance node.
     * @param document The document to write to.
     * @param node The node to write.
     */
    private void writeInstance(ReportDocument document, PathedNode node)
    {
        document.addHeading(headingLevel(node.path.size()), formatIndex(node.path) +
                " Instance of type " + ((ValueNode) node.node).getTypeName());
        writeDescription(document, ((ValueNode) node.node).getComment());
        writeTypeDetails(document, (ValueNode) node.node);
        node.tasks.forEach((Consumer<ChartTask>) chart -> {
            if (chart.imageWriter != null) {
                chart.imageWriter.run();
            }
        });
    }
}
