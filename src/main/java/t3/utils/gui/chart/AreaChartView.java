/*
 * Chart view on a stacked area chart with numeric axes on both sides. The constructor hands the
 * chart to XYChartBase. The hooks fill in behaviour: decorateData adds click and hover handling to
 * each point's node, appendSeriesStyles adds area colors, and the axis getters expose the chart's
 * axes.
 */
package t3.utils.gui.chart;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedAreaChart;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;

import t3.utils.swt.UiThread;

public final class AreaChartView extends XYChartBase
{
	public AreaChartView()
	{
		super(new StackedAreaChart<>(new NumberAxis(), new NumberAxis()));
	}

	@Override
	protected void decorateData(SeriesEntry d, XYChart.Data xyData)
	{
		Node n = xyData.getNode();
		// Points get a hand cursor and a click action only when a handler is present; the click
		// passes the point's SeriesEntry, not the raw XYChart.Data.
		if (clickHandler.isPresent())
		{
			n.setCursor(Cursor.HAND);
			n.addEventHandler(MouseEvent.MOUSE_CLICKED, (ev) -> clickHandler.get().accept(d));
		}

		//this will add the value of each data point when hovered over
		n.setOnMouseEntered(e -> {

			Bounds b = n.getLayoutBounds();
			// Anchors the tooltip at the horizontal center of the point, 20 display-scaled units
			// above its top, then converts that point to screen coordinates for the helper.
			Point2D p = new Point2D(b.getMinX() + (b.getWidth() / 2), b.getMinY() - UiThread.scale(20));
			Point2D gp = n.localToScreen(p);

			TooltipHelper.getInstance().show(n,
		        tooltipFactory.create(d, xyData.getXValue().toString(), valueConverter.toString((Number) xyData.getYValue())),
				gp.getX(), gp.getY());
		});
	}


	@Override
	protected NumberAxis yAxis()
	{
		return (NumberAxis) getChart().getYAxis();
	}

	@Override
	protected Axis xAxis()
	{
		return getChart().getXAxis();
	}

	@Override
	protected void appendSeriesStyles(StringBuilder css, List series)
	{
		super.appendSeriesStyles(css, series);
		int colorIndex = 0;
		for (int i = 0; i < series.size(); i++)
		{
			// colorIndex rises with i, so series 0..n use palette entries in order and wrap
			// around, for example the sixth series reuses the first color in a five-entry palette.
			String color = ChartBuilder.PALETTE.get(colorIndex++ % ChartBuilder.PALETTE.size());
			// Each color string gets a CC suffix for symbols and lines and a 99 suffix for fills.
			css.append(".default-color" + i + ".chart-area-symbol { -fx-background-color: " + color + "CC; }");
			css.append(".default-color" + i + ".chart-series-area-line { -fx-stroke: " + color + "CC, white; }");
			css.append(".default-color" + i + ".chart-series-area-fill  { -fx-fill : "  + color + "99, white; }");
		}
	}

	@Override
	protected Axis primaryAxis()
	{
		// The value axis is the primary axis here.
		return yAxis();
	}
}
