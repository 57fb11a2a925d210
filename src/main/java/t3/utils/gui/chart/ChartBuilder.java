package t3.utils.gui.chart;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

import org.eclipse.swt.graphics.RGB;

import app.utils.TextUtils;

/**
 * Builds a JavaFX pie, bar or stacked bar chart of fractions (0 to 1) from a list of
 * {@link SeriesEntry}: each entry is a slice or a bar named by its key (or by the category
 * function), coloured by its color hint or the {@link #PALETTE}, with an optional tooltip.
 * Settings may be given in any order; the build methods apply them. Used on the JavaFX thread.
 */
public class ChartBuilder
{
    /** The chart colors, in order of use (hex RGB, so an alpha suffix may be appended). */
    public static final List<String> PALETTE = ImmutableList.of(
            "#3E9C35", "#2F6DB5", "#E8A33D", "#C8453B", "#7B5EA7", "#3AA6A0", "#A2A83B", "#8C6D4F");

    private final boolean showLegend;

    private List<SeriesEntry> entries = new ArrayList<>();

    private Function category;

    private BiFunction<Object, String, String> tooltip;

    private XYChartBase.TooltipFactory entryTooltip;

    private boolean defaults;

    private double minWidth = Region.USE_COMPUTED_SIZE;

    private double minHeight = Region.USE_COMPUTED_SIZE;

    private double prefHeight = Region.USE_COMPUTED_SIZE;

    private boolean fitToSize;

    private Double lowerBound;

    private Double upperBound;

    private boolean compactLayout;

    private boolean compactAxes;

    private boolean keepOrder;

    public ChartBuilder(boolean showLegend)
    {
        this.showLegend = showLegend;
    }

    /** The entries to plot (see {@link ChartSeries#build()}). */
    public ChartBuilder data(List<SeriesEntry> entries)
    {
        this.entries = new ArrayList<>(entries);
        return this;
    }

    public ChartBuilder series(ChartSeries series)
    {
        return data(series.build());
    }

    /** Maps an entry key to the category (bar) the entry is shown in; by default the key itself. */
    public <T> ChartBuilder category(Function<T, ?> category)
    {
        this.category = category;
        return this;
    }

    /** Tooltip text from the entry's name and its value as a percentage. */
    public ChartBuilder tooltip(BiFunction<Object, String, String> tooltip)
    {
        this.tooltip = tooltip;
        return this;
    }

    /** Tooltip text from the entry itself, its category name and its value as a percentage. */
    public ChartBuilder entryTooltip(XYChartBase.TooltipFactory entryTooltip)
    {
        this.entryTooltip = entryTooltip;
        return this;
    }

    /** No animation, and the colors of the entries' hints or the palette. */
    public ChartBuilder applyDefaults()
    {
        this.defaults = true;
        return this;
    }

    public ChartBuilder minSize(double width, double height)
    {
        this.minWidth = width;
        this.minHeight = height;
        return this;
    }

    public ChartBuilder prefHeight(double height)
    {
        this.prefHeight = height;
        return this;
    }

    /** The chart keeps its minimum width and preferred height instead of growing. */
    public ChartBuilder fitToSize()
    {
        this.fitToSize = true;
        return this;
    }

    /** Fixed bounds of the value axis. */
    public ChartBuilder range(double lower, double upper)
    {
        this.lowerBound = lower;
        this.upperBound = upper;
        return this;
    }

    /** Little padding around the chart and between bars. */
    public ChartBuilder compactLayout()
    {
        this.compactLayout = true;
        return this;
    }

    /** Axes without tick marks. */
    public ChartBuilder compactAxes()
    {
        this.compactAxes = true;
        return this;
    }

    /** Plot the entries in the given order; by default the largest value comes first. */
    public ChartBuilder keepOrder()
    {
        this.keepOrder = true;
        return this;
    }

    public Region buildPieChart()
    {
        List<SeriesEntry> list = ordered();
        ObservableList<PieChart.Data> slices = FXCollections.observableArrayList();
        for (SeriesEntry entry : list)
        {
            slices.add(new PieChart.Data(nameOf(entry), entry.getDoubleValue()));
        }
        PieChart chart = new PieChart(slices);
        StringBuilder css = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
        {
            installTooltip(slices.get(i).getNode(), list.get(i));
            appendColor(css, ".data" + i + ".chart-pie { -fx-pie-color: " + colorOf(list.get(i), i) + "; }");
        }
        return finish(chart, css);
    }

    /** One horizontal bar of all entries stacked, one series each, per category. */
    public Region buildStackedBarChart()
    {
        List<SeriesEntry> list = ordered();
        NumberAxis valueAxis = new NumberAxis();
        CategoryAxis categoryAxis = new CategoryAxis();
        StackedBarChart<Number, String> chart = new StackedBarChart<>(valueAxis, categoryAxis);
        StringBuilder css = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
        {
            SeriesEntry entry = list.get(i);
            XYChart.Series<Number, String> series = new XYChart.Series<>();
            series.setName(String.valueOf(entry.getKey()));
            series.getData().add(new XYChart.Data<>(entry.getDoubleValue(), nameOf(entry)));
            chart.getData().add(series);
            installTooltip(series.getData().get(0).getNode(), entry);
            appendColor(css, ".series" + i + ".chart-bar { -fx-bar-fill: " + colorOf(entry, i) + "; }");
        }
        if (compactLayout)
        {
            chart.setCategoryGap(2);
        }
        configureAxes(valueAxis, categoryAxis);
        return finish(chart, css);
    }

    /** One vertical bar per entry. */
    public Region buildBarChart()
    {
        List<SeriesEntry> list = ordered();
        CategoryAxis categoryAxis = new CategoryAxis();
        NumberAxis valueAxis = new NumberAxis();
        BarChart<String, Number> chart = new BarChart<>(categoryAxis, valueAxis);
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        // Equal names would share one bar; trailing blanks keep them apart, e.g. padding bars "".
        Set<String> names = new HashSet<>();
        for (SeriesEntry entry : list)
        {
            String name = nameOf(entry);
            while (!names.add(name))
            {
                name = name + " ";
            }
            series.getData().add(new XYChart.Data<>(name, entry.getDoubleValue()));
        }
        chart.getData().add(series);
        StringBuilder css = new StringBuilder();
        appendColor(css, ".chart-bar { -fx-bar-fill: " + PALETTE.get(0) + "; }");
        for (int i = 0; i < list.size(); i++)
        {
            installTooltip(series.getData().get(i).getNode(), list.get(i));
            if (list.get(i).getColor().isPresent())
            {
                appendColor(css, ".data" + i + ".chart-bar { -fx-bar-fill: " + colorOf(list.get(i), i) + "; }");
            }
        }
        if (compactLayout)
        {
            chart.setCategoryGap(2);
            chart.setBarGap(0);
        }
        configureAxes(valueAxis, categoryAxis);
        Region result = finish(chart, css);
        // a single series needs no legend
        chart.setLegendVisible(false);
        return result;
    }

    private List<SeriesEntry> ordered()
    {
        List<SeriesEntry> list = new ArrayList<>(entries);
        if (!keepOrder)
        {
            list.sort(Comparator.comparing(SeriesEntry::getDoubleValue).reversed());
        }
        return list;
    }

    private String nameOf(SeriesEntry entry)
    {
        Object name = category == null ? entry.getKey() : category.apply(entry.getKey());
        return String.valueOf(name);
    }

    /** Adds the color rule with the defaults; without them the chart keeps JavaFX's colors. */
    private void appendColor(StringBuilder css, String rule)
    {
        if (defaults)
        {
            css.append(rule);
        }
    }

    /** The entry's color hint, else the palette color of its position. */
    private String colorOf(SeriesEntry entry, int index)
    {
        return (String) entry.getColor()
                .map(c -> {
                    RGB rgb = (RGB) c;
                    return String.format("#%02X%02X%02X", rgb.red, rgb.green, rgb.blue);
                })
                .orElse(PALETTE.get(index % PALETTE.size()));
    }

    private void installTooltip(Node node, SeriesEntry entry)
    {
        if (node == null)
        {
            return;
        }
        String percent = TextUtils.formatPercent(entry.getDoubleValue());
        String text = null;
        if (entryTooltip != null)
        {
            text = entryTooltip.create(entry, nameOf(entry), percent);
        }
        else if (tooltip != null)
        {
            text = tooltip.apply(nameOf(entry), percent);
        }
        if (text != null)
        {
            Tooltip.install(node, new Tooltip(text));
        }
    }

    private void configureAxes(NumberAxis valueAxis, Axis categoryAxis)
    {
        valueAxis.setTickLabelFormatter(new StringConverter<Number>()
        {
            @Override
            public String toString(Number value)
            {
                return TextUtils.formatPercent(value.doubleValue());
            }

            @Override
            public Number fromString(String text)
            {
                return Double.valueOf(text.replace("%", "").trim()) / 100;
            }
        });
        if (lowerBound != null)
        {
            valueAxis.setAutoRanging(false);
            valueAxis.setLowerBound(lowerBound);
            valueAxis.setUpperBound(upperBound);
            valueAxis.setTickUnit((upperBound - lowerBound) / 4);
        }
        if (compactAxes)
        {
            valueAxis.setMinorTickVisible(false);
            valueAxis.setTickMarkVisible(false);
            categoryAxis.setTickMarkVisible(false);
        }
    }

    private Region finish(Chart chart, StringBuilder css)
    {
        chart.setLegendVisible(showLegend);
        chart.setAnimated(!defaults);
        if (compactLayout)
        {
            chart.setPadding(new Insets(2));
        }
        chart.setMinSize(minWidth, minHeight);
        chart.setPrefHeight(prefHeight);
        if (fitToSize)
        {
            chart.setPrefWidth(minWidth);
            chart.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        }
        chart.getStylesheets().add(CssInjectUrlHandler.toUrl(css.toString()));
        return chart;
    }
}
