package app.selection.chart;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * The charts of a date distribution: the share of the dates per day of the week, month, hour of
 * the day and week of the year, headed by the range of the sampled dates.
 */
public class DateDistributionCharts {
    private final ChartData data;

    public DateDistributionCharts(ChartData data) {
        this.data = data;
    }

    /** Builds the charts, one under the other. */
    public Region createRegion() {
        VBox box = new VBox();
        if (data.entries != null && !data.entries.isEmpty()) {
            List<Date> dates = new ArrayList<>(data.entries);
            Date first = Collections.min(dates);
            Date last = Collections.max(dates);
            box.getChildren().add(new Label("Sampled dates from " + first + " to " + last));
        }
        String[] days = DateFormatSymbols.getInstance().getWeekdays();
        String[] months = DateFormatSymbols.getInstance().getShortMonths();
        box.getChildren().add(chart("Day of week", data.fractions, k -> days[k + 1]));
        box.getChildren().add(chart("Month", data.counts, k -> months[k]));
        box.getChildren().add(chart("Hour of day", data.totals, k -> Integer.toString(k)));
        box.getChildren().add(chart("Week of year", data.colors, k -> Integer.toString(k + 1)));
        return box;
    }

    /** A bar chart of the shares by zero-based key, keys in order. */
    private static BarChart<String, Number> chart(String title, Map shares, Function<Integer, String> label) {
        BarChart<String, Number> chart = new BarChart<>(new CategoryAxis(), new NumberAxis());
        chart.setTitle(title);
        chart.setLegendVisible(false);
        chart.setAnimated(false);
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        if (shares != null) {
            Map<Integer, Number> sorted = new TreeMap<>();
            shares.forEach((k, v) -> sorted.put(((Number) k).intValue(), (Number) v));
            sorted.forEach((k, v) -> series.getData().add(new XYChart.Data<>(label.apply(k), v)));
        }
        chart.getData().add(series);
        return chart;
    }
}
