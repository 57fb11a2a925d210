package app.docs.ui.tabs;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.layout.Region;

import stats.histogram.BinarySubtypeHistogram;
import stats.histogram.BooleanCounter;
import stats.histogram.DateDistribution;
import stats.histogram.StatisticVisitor;
import stats.histogram.ValueHistogram;
import t3.schema.analysis.TypedNode;
import t3.schema.model.stats.TopValues;

/**
 * Builds the chart of each statistic of a type node, with its caption, and hands it to the
 * consumer (the Charts tab of the detail panel).
 */
class ChartsVisitor implements StatisticVisitor {
    final SchemaDetailPanel panel;
    final Consumer consumer;
    final TypedNode typed;

    ChartsVisitor(SchemaDetailPanel panel, Consumer consumer, TypedNode typed) {
        this.panel = panel;
        this.consumer = consumer;
        this.typed = typed;
    }

    private void add(String title, Optional chart) {
        chart.ifPresent(box -> consumer.accept(SchemaDetailPanel.buildChartBox(title, typed, (Region) box)));
    }

    @Override
    public void visitProfile(TopValues profile) {
        add(profile.getTitle(), panel.chartFactory.buildHistogram(profile));
    }

    @Override
    public void visitValueHistogram(ValueHistogram valueHistogram) {
        add(valueHistogram.getTitle(), panel.chartFactory.buildValueChart(valueHistogram));
    }

    @Override
    public void visitBinarySubtype(BinarySubtypeHistogram binarySubtype) {
        add(binarySubtype.getTitle(), panel.chartFactory.buildByteChart(binarySubtype));
    }

    @Override
    public void visitBooleanCounter(BooleanCounter booleanCounter) {
        add("Value Distribution", panel.chartFactory.buildBooleanChart(booleanCounter));
    }

    @Override
    public void visitDateDistribution(DateDistribution dateDistribution) {
        add(dateDistribution.getTitle(), panel.chartFactory.buildFromSettings(dateDistribution));
    }
}
