package t3.utils.gui.chart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.chart.Axis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.util.StringConverter;
import javafx.util.converter.NumberStringConverter;

/**
 * Base of the XY charts of this package: holds the JavaFX chart, plots series of
 * {@link SeriesEntry} values (key on the x axis, value on the y axis), lets the subclass decorate
 * each plotted point (tooltips, clicks) and styles the series through a generated stylesheet
 * served by the CSS inject protocol ({@link CssInjectUrlHandlerFactory}). Used on the JavaFX
 * thread.
 */
public abstract class XYChartBase
{
    /** Builds the tooltip text of a plotted entry from its formatted x and y values. */
    @FunctionalInterface
    public interface TooltipFactory
    {
        String create(SeriesEntry entry, String x, String y);
    }

    private final XYChart chart;

    /** Called with the entry of a clicked point; empty when points are not clickable. */
    protected Optional<Consumer<SeriesEntry>> clickHandler = Optional.empty();

    protected TooltipFactory tooltipFactory = (entry, x, y) -> x + ": " + y;

    /** Formats the values of the primary axis, in tooltips and tick labels. */
    protected StringConverter<Number> valueConverter = new NumberStringConverter();

    protected XYChartBase(XYChart chart)
    {
        this.chart = chart;
        chart.setAnimated(false);
    }

    public XYChart getChart()
    {
        return chart;
    }

    /** Points plotted after this call call the handler when clicked. */
    public void setClickHandler(Consumer<SeriesEntry> handler)
    {
        this.clickHandler = Optional.ofNullable(handler);
    }

    public void setTooltipFactory(TooltipFactory tooltipFactory)
    {
        this.tooltipFactory = tooltipFactory;
    }

    public void setValueConverter(StringConverter<Number> valueConverter)
    {
        this.valueConverter = valueConverter;
        ((ValueAxis<Number>) primaryAxis()).setTickLabelFormatter(valueConverter);
    }

    /**
     * Replaces the plotted data: one series per map entry, named by its key, in the map's order.
     */
    public void setSeries(Map<String, List<SeriesEntry>> series)
    {
        List<XYChart.Series> all = new ArrayList<>();
        series.forEach((name, entries) -> {
            XYChart.Series s = new XYChart.Series();
            s.setName(name);
            for (SeriesEntry entry : entries)
            {
                s.getData().add(new XYChart.Data(entry.getKey(), entry.getDoubleValue()));
            }
            all.add(s);
        });
        chart.getData().setAll(all);

        // The point nodes exist once the series are in the chart.
        int i = 0;
        for (List<SeriesEntry> entries : series.values())
        {
            List<XYChart.Data> data = all.get(i++).getData();
            for (int j = 0; j < entries.size(); j++)
            {
                decorateData(entries.get(j), data.get(j));
            }
        }

        StringBuilder css = new StringBuilder();
        appendSeriesStyles(css, all);
        chart.getStylesheets().setAll(CssInjectUrlHandler.toUrl(css.toString()));
    }

    /** Sets up the node of a plotted point, e.g. its tooltip and click handler. */
    protected abstract void decorateData(SeriesEntry d, XYChart.Data xyData);

    protected abstract Axis yAxis();

    protected abstract Axis xAxis();

    /** The axis of the values (as opposed to the keys). */
    protected abstract Axis primaryAxis();

    /**
     * Appends the stylesheet rules of the chart for the given series (XYChart.Series); this base
     * keeps the plot background clear and the legend compact.
     */
    protected void appendSeriesStyles(StringBuilder css, List series)
    {
        css.append(".chart-plot-background { -fx-background-color: transparent; }");
        css.append(".chart-legend { -fx-padding: 2px; }");
    }
}
