/*
 * Turns each visited statistic into a deferred chart task and appends it to the section's task
 * list, so nothing is drawn at visit time. Each task pairs a supplier that builds the chart scene
 * from the statistic with a factory that takes the rendered image bytes and yields the step that
 * writes them into the document. Work happens only when the section's tasks are later run. Tasks
 * stay in the order the statistics were visited.
 */
package t3.schema.report;

import app.mongo.model.HistogramStats;
import app.selection.chart.ChartFactory;
import stats.histogram.BinarySubtypeHistogram;
import stats.histogram.BooleanCounter;
import stats.histogram.DateDistribution;
import stats.histogram.StatisticVisitor;
import t3.schema.model.stats.TopValues;
import stats.histogram.ValueHistogram;

/**
 * Exports value profiles to a Word document, gathering chart tasks.
 */
class ChartSectionVisitor implements StatisticVisitor {

    final ChartFactory chartRenderer;
    final ReportDocument outputWriter;
    /**
     * The section whose task list receives every task this visitor creates; whoever runs the
     * section's tasks runs these too.
     */
    final PathedNode section;
    final ChartReportWriter exporter;

    ChartSectionVisitor(ChartReportWriter exporter, ChartFactory chartRenderer, ReportDocument document, PathedNode section) {
        this.exporter = exporter;
        this.chartRenderer = chartRenderer;
        this.outputWriter = document;
        this.section = section;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitProfile(TopValues topValues) {
        ChartTask task = new ChartTask();
        task.sceneSupplier = () -> this.chartRenderer.buildHistogram(topValues);
        // The rendered input is cast to byte[], so a renderer output of any other type fails with
        // ClassCastException when the factory is called.
        task.imageWriterFactory = (input) -> this.exporter.addChartImage(this.outputWriter, topValues.getTitle(), (byte[]) input);
        this.section.tasks.add(task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitValueHistogram(ValueHistogram histogram) {
        ChartTask task = new ChartTask();
        task.sceneSupplier = () -> this.chartRenderer.buildValueChart(histogram);
        // Unlike the other visits, this factory does not delegate to the exporter: it writes the
        // image and a summary paragraph through the document itself.
        task.imageWriterFactory = (input) -> {
            // Save the image right away; its ID is used once the task runs.
            String chartId = this.outputWriter.saveImage("chart", (byte[]) input);
            return (Runnable) () -> {
                // Add the chart and a summary of its values.
                this.outputWriter.addImage(histogram.getTitle(), chartId);
                // The statistics are cast to HistogramStats, so a histogram whose data is another
                // type throws only when this step runs, not when the task is added.
                HistogramStats stats = (HistogramStats) histogram.toData();
                this.outputWriter.addContent(this.outputWriter.createTextBuilder()
                        .addText("The ")
                        .addItalic(histogram.getLabel())
                        .addText(" within the sampled data-set is always between ")
                        .addBold(stats.getMinimum() + "")
                        .addText(" and ")
                        .addBold(stats.getMaximum() + "")
                        .addText(", with an average of ")
                        .addBold(stats.getAverage() + "")
                        .addText(". There are ")
                        .addBold(stats.getZeroCount() + "")
                        .addText(" entries with a zero ")
                        .addItalic(histogram.getLabel() + "")
                        .addText(".")
                        .build());
            };
        };
        this.section.tasks.add(task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitBinarySubtype(BinarySubtypeHistogram itemizedCounter) {
        ChartTask task = new ChartTask();
        task.sceneSupplier = () -> this.chartRenderer.buildByteChart(itemizedCounter);
        task.imageWriterFactory = (input) -> this.exporter.addChartImage(this.outputWriter, itemizedCounter.getTitle(), (byte[]) input);
        this.section.tasks.add(task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitBooleanCounter(BooleanCounter booleanCounter) {
        ChartTask task = new ChartTask();
        task.sceneSupplier = () -> this.chartRenderer.buildBooleanChart(booleanCounter);
        // The caption is the fixed text "Value Distribution", not a title from the counter, so
        // every boolean chart gets the same title.
        task.imageWriterFactory = (input) -> this.exporter.addChartImage(this.outputWriter, "Value Distribution", (byte[]) input);
        this.section.tasks.add(task);
    }

    @Override
    public void visitDateDistribution(DateDistribution dateDistribution) {
        ChartTask task = new ChartTask();
        // Date distributions are drawn through buildFromSettings rather than a builder named for
        // their type.
        task.sceneSupplier = () -> this.chartRenderer.buildFromSettings(dateDistribution);
        task.imageWriterFactory = (input) -> this.exporter.addChartImage(this.outputWriter, dateDistribution.getTitle(), (byte[]) input);
        this.section.tasks.add(task);
    }
}
