/*
 * Keeps a rolling window of at most MAX_POINTS sample documents for one chart, and turns each new
 * sample into one point per series. Each MetricGroup holds a dotted key path into the sample. Leaf
 * groups plot the change since the previous sample; other groups plot the raw value. Points are
 * timestamped in whole seconds since this object was built. A series with fewer than MAX_POINTS
 * entries is padded backwards in time, so after each addSample every series holds exactly
 * MAX_POINTS entries.
 */
package t3.eldanex.gui.server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils;
import t3.utils.gui.chart.SeriesEntry;

class ChartMetric {

	/**
	 * Caps both the sample history and the length of every series.
	 */
	public static final int MAX_POINTS = 150;

	final int id;

	final String title;

	final String description;

	final List seriesList;

	final List history;

	final long startNanos = System.nanoTime();

	final Instant startTime = Instant.now();

	/**
	 * Spacing used for padding points; it defaults to one second.
	 */
	long intervalSeconds = 1l;

	/**
	 * Turns a Number into display text. By default it uses formatDouble; rawFormatter uses
	 * formatNumber.
	 */
	final Function valueFormatter;

	final Function rawFormatter;

	ChartMetric(final int id, final String title, final String description, final List seriesList) {
		this(id, title, description, seriesList,
				(Function<Number, String>) n -> TextUtils.formatDouble(n.doubleValue()),
				(Function<Number, String>) n -> TextUtils.formatNumber(n));
	}
	
	ChartMetric(final int id, final String title, final String description,
			final List seriesList, final Function valueFormatter, final Function rawFormatter) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.seriesList = seriesList;
		this.history = new ArrayList(MAX_POINTS);
		this.valueFormatter = valueFormatter;
		this.rawFormatter = rawFormatter;
	}

	/**
	 * Adds a sample and appends a point to each series, padding series that are
	 * not yet full with points at earlier times.
	 * 
	 * @param sample the sample document
	 */

	void addSample(final Document sample) {
		history.add(sample);
		// Drops the oldest sample, so history never exceeds MAX_POINTS entries.
		if (history.size() > MAX_POINTS)
			history.remove(0);
		// One timestamp is shared by all series of this sample.
		Long now = System.nanoTime();
		seriesList.forEach((Consumer<MetricGroup>) group -> {
			Document d = (Document) history.get(history.size() - 1);
			Number value = extractValue(group.key, d);
			if (value == null) {
				Logger.debug("Null value for '" + group.key + ".");
			}
			if (group.leaf) {
				if (value != null) {
					// The first sample has no predecessor, so it plots 0. A counter going from 100
					// to 130 plots 30.
					if (history.size() < 2)
						value = null;
					else {
						d = (Document) history.get(history.size() - 2);
						Number prev = extractValue(group.key, d);
						value = (prev == null) ? null : (value.doubleValue() - prev.doubleValue());
					}
				}
			}
			List ds = group.children;
			// Pads with the current value. If an empty series is at 10 s elapsed with a 5 s
			// interval, the pads run from 10-150*5 = -740 up to 10-1*5 = 5, and the real point is
			// added at 10.
			while (ds.size() < MAX_POINTS) {
				ds.add(new SeriesEntry(TimeUnit.SECONDS.convert(now - startNanos, TimeUnit.NANOSECONDS)
						- (MAX_POINTS - ds.size()) * intervalSeconds, value == null ? 0.0d : value.doubleValue())
								.withExtra(group));
			}
			ds.add(new SeriesEntry(TimeUnit.SECONDS.convert(now - startNanos, TimeUnit.NANOSECONDS),
					value == null ? 0.0d : value.doubleValue()).withExtra(group));
			// Trims the oldest entries back to MAX_POINTS after the new point is added.
			while (ds.size() > MAX_POINTS)
				ds.remove(0);
		});
	}

	/**
	 * Extracts a value from a document
	 * 
	 * @param key the key
	 * @param d   the document
	 * @return a value or null
	 */

	private Number extractValue(final String key, final Document d) {
		if (key == null)
			return null;
		// A key "a.b.c" walks into document a, then b, and reads c as a Number.
		String[] parts = key.split("\\.");
		if (parts.length <= 0)
			return null;
		try {
			Document dd = d;
			for (int i = 0; i < parts.length - 1; i++) {
				if (dd == null)
					return null;
				dd = (Document) dd.get(parts[i]);
			}
			if (dd == null)
				return null;
			return (Number) dd.get(parts[parts.length - 1]);
		} catch (Exception e) {
			Logger.debug(e, "Failed to extract value.");
			return null;
		}
	}

	/**
	 * Updates the interval time
	 * 
	 * @param interval the interval
	 * @param unit     the time unit
	 */

	public void setInterval(final long interval, final TimeUnit unit) {
		// Conversion truncates: 1500 ms becomes 1 s, and 500 ms becomes 0 s.
		this.intervalSeconds = TimeUnit.SECONDS.convert(interval, unit);
	}

	/**
	 * Clears previous data
	 */

	public void clearData() {
		// Only the series are cleared. History is kept, so the next leaf delta still uses the
		// previous sample.
		seriesList.forEach((Consumer<MetricGroup>) group -> group.children.clear());
	}

}

// EOF //
