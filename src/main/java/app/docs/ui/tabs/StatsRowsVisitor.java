package app.docs.ui.tabs;

import app.mongo.model.HistogramStats;
import stats.histogram.BooleanCounter;
import stats.histogram.DateDistribution;
import stats.histogram.StringProfile;
import stats.histogram.StatisticVisitor;
import stats.histogram.ValueHistogram;
import t3.schema.analysis.TypedNode;

/**
 * Adds the rows of a type node's statistics to a statistics builder: minimum, maximum, average
 * and zeros of value histograms, white-space strings, true and false counts, and the date range.
 */
class StatsRowsVisitor implements StatisticVisitor {
    final SchemaStatsBuilder builder;
    final TypedNode typed;

    StatsRowsVisitor(SchemaStatsBuilder builder, TypedNode typed) {
        this.builder = builder;
        this.typed = typed;
    }

    @Override
    public void visitValueHistogram(ValueHistogram valueHistogram) {
        builder.addHistogramStats(typed, (HistogramStats) valueHistogram.toData());
    }

    @Override
    public void visitStringProfile(StringProfile stringProfile) {
        visitValueHistogram(stringProfile);
        builder.addRow("White-space Strings", String.valueOf(stringProfile.getWhitespaceCount()),
                SchemaStatsBuilder.WHITESPACE_STRING_DESCRIPTION);
    }

    @Override
    public void visitBooleanCounter(BooleanCounter booleanCounter) {
        builder.addRow("True", String.valueOf(booleanCounter.getTrueCount()), SchemaStatsBuilder.TRUE_BOOL_DESCRIPTION);
        builder.addRow("False", String.valueOf(booleanCounter.getFalseCount()), SchemaStatsBuilder.FALSE_BOOL_DESCRIPTION);
    }

    @Override
    public void visitDateDistribution(DateDistribution dateDistribution) {
        dateDistribution.getEarliestDate().ifPresent(date -> builder.addRow("Earliest Date", String.valueOf(date),
                SchemaStatsBuilder.EARLIEST_DATE_DESCRIPTION));
        dateDistribution.getLatestDate().ifPresent(date -> builder.addRow("Latest Date", String.valueOf(date),
                SchemaStatsBuilder.LATEST_DATE_DESCRIPTION));
    }
}
