package t3.utils.gui.chart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The entries of one chart series, gathered from {@link SeriesEntry} objects or from plain map
 * entries whose values are numbers; {@link #build()} hands them to a {@link ChartBuilder}.
 */
public final class ChartSeries
{
    /**
     * Kept in insertion order; build() copies it, so callers cannot change the series.
     */
    private final List<SeriesEntry> entries = new ArrayList<>();

    private ChartSeries()
    {
    }

    /** A series of the given entries, in their order. */
    public static ChartSeries ofEntries(Collection<? extends SeriesEntry> entries)
    {
        // The entries are copied in, so later changes to that collection do not reach the series.
        ChartSeries series = new ChartSeries();
        series.entries.addAll(entries);
        return series;
    }

    /** A series of map entries: the key names the entry, the value is a number (null counts as 0). */
    public static ChartSeries ofMapEntries(Collection<? extends Map.Entry> entries)
    {
        ChartSeries series = new ChartSeries();
        for (Map.Entry entry : entries)
        {
            // A value that is not a Number throws ClassCastException here, and no series is
            // returned.
            Number value = (Number) entry.getValue();
            series.entries.add(new SeriesEntry(entry.getKey(), value == null ? 0.0 : value.doubleValue()));
        }
        return series;
    }

    /** The entries, as a new list. */
    public List<SeriesEntry> build()
    {
        return new ArrayList<>(entries);
    }
}
