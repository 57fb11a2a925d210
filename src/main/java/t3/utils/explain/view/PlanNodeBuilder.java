/*
 * Mixin for diagram builders. Implementers supply the host, the parent area, register and paint.
 * The defaults create each element through ElementFactory on the parent node, configure it,
 * register it and return it. Drawing helpers for fonts, GC styling, text measurement and theme
 * colours reach the host canvas cast to PlanCanvas and the host factory cast to ElementFactory.
 * Character size is measured once and cached in an interface-level array shared by all
 * implementers.
 */
package t3.utils.explain.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.OperatingSystem;
import t3.utils.explain.view.diagram.nodes.ArrowConnector;
import t3.utils.explain.view.diagram.nodes.PlainTextLabel;
import t3.utils.explain.view.diagram.nodes.PlanNodeView;
import t3.utils.explain.view.diagram.nodes.TotalTimeView;
import t3.utils.explain.view.diagram.nodes.ShadedTextLabel;
import t3.utils.explain.render.view.elements.DiagramPipeline;
import t3.utils.explain.view.diagram.nodes.IconLabel;
import t3.utils.explain.view.diagram.nodes.FilledTextLabel;
import t3.utils.explain.view.diagram.nodes.TableNodeView;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.explain.Box;
import t3.utils.explain.StorageTarget;
import t3.utils.explain.StageModel;
import t3.utils.explain2.Area;
import t3.utils.explain2.Extent;
import t3.utils.explain2.FactoryHost;
import t3.utils.explain.view.base.BaseCountLabel;

/**
 * Shared plumbing for nodes that add plan elements and draw on a {@link PlanCanvas}.
 */
public interface PlanNodeBuilder {
	/** Return the rendering context providing the factory and the canvas. */
	FactoryHost getFactoryHost();

	/** Register a newly created element. */
	void register(Area node);

	/** Return the area node that acts as the parent for new elements. */
	Area getParentNode();

	/** Return the parent node. */
	Area getParent();

	int getHorizontalGap();

	int getVerticalGap();

	/** Paint into the graphics context. */
	void paint(GC gc);

	/** Run layout on this builder and move the parent node to the result. */
	default void acceptLayout(LayoutVisitor todo) {
		// The visitor computes the position, and it is the parent node that is moved, not this
		// builder.
		var delta = todo.layout(this);
		getParentNode().setLocation(delta);
	}

	default ArrowConnector addBox(int lineWidth, Color color, int lineStyle, Extent... extents) {
		// Every add method follows the same steps: create on getParentNode, configure, register,
		// then return the element for further setup.
		final var e = getFactory().newArrow(getParentNode());
		e.setStyle(lineWidth, color, lineStyle);
		e.setPoints(extents);
		register(e);
		return e;
	}

	default FilledTextLabel addSpacing(long size) {
		final var e = getFactory().newFilledLabel(getParentNode());
		e.setCount(size);
		register(e);
		return e;
	}

	default ShadedTextLabel addPadding(long size) {
		final var e = getFactory().newShadedLabel(getParentNode());
		e.setValue(size);
		register(e);
		return e;
	}

	/**
	 * Add a box styled by the level of the indicated depth. Depth zero
	 * gets a thickness of 2, any other depth a thickness of 1.
	 */
	default ArrowConnector addTypedBox(long depth, Extent... extents) {
		// Depth selects both the line width (2 at depth zero, 1 otherwise) and the line style via
		// getLevel; the colour is the theme text colour, with black as the fallback.
		return addBox(depth == 0 ? 2 : 1, Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)), getLevel(depth), extents);
	}

	default IconLabel addSection(String title) {
		final var e = getFactory().newIconLabel(getParentNode());
		e.setIcon(title);
		register(e);
		return e;
	}

	default TableNodeView addTable(StorageTarget storage, int thickness, int margin) {
		final var e = getFactory().newTable(getParentNode());
		e.setStorage(storage);
		e.addNameColumn(thickness, margin);
		register(e);
		return e;
	}

	default PlainTextLabel addCaption(String text) {
		final var e = getFactory().newCaption(getParentNode());
		e.setText(text);
		register(e);
		return e;
	}

	default DiagramPipeline addReference(Box ref) {
		final var e = getFactory().newPipeline(getParentNode());
		e.layout(ref);
		register(e);
		return e;
	}

	default TotalTimeView addLine(String text) {
		final var e = getFactory().newTotalTime(getParentNode());
		e.setText(text);
		register(e);
		return e;
	}

	default PlanNodeView addCell(StageModel source) {
		final var e = getFactory().newPlanNode(getParentNode());
		e.setStage(source);
		register(e);
		return e;
	}

	default ElementFactory getFactory() {
		// Throws ClassCastException if the host's factory is not an ElementFactory.
		return (ElementFactory) getFactoryHost().getElementFactory();
	}

	default Composite getHostComposite() {
		return getView().getParent();
	}

	default Display getDisplay() {
		return getView().getDisplay();
	}

	default Font getFont() {
		// Each call goes through FontFactory with the explain rendering font for this display.
		return FontFactory.create(ThemeFont.EXPLAIN_RENDERING_FONT, getDisplay());
	}

	default void styleGc(GC gc) {
		final var font = getFont();

		gc.setFont(font);
		gc.setForeground(Theme.getColor("text", systemColor(SWT.COLOR_BLACK)));

		// Antialiasing is switched off only on macOS; other platforms keep the GC default.
		if (OperatingSystem.isMac()) {
			gc.setAntialias(SWT.OFF);
		}
	}

	default PlanCanvas getView() {
		return (PlanCanvas) getFactoryHost().getCanvas();
	}

	default Color systemColor(int which) {
		return getDisplay().getSystemColor(which);
	}

	default Color getBackgroundColor() {
		// Uses the same background choice as the PlanCanvas constructor, so drawn backgrounds
		// match the canvas.
		return ThemeManager.current.isDarkTheme() ? Theme.getColor("secondary-background") : systemColor(SWT.COLOR_WHITE);
	}

	default Point measureText(String s) {
		// A temporary GC on the host composite, disposed in finally even if measuring throws.
		final var gc = new GC(getHostComposite());
		try {
			styleGc(gc);
			return gc.textExtent(s);
		}
		finally {
			gc.dispose();
		}
	}

	/**
	 * Interface fields are implicitly public static final, so the array reference is fixed but its
	 * one slot can be filled later, making it a lazy cache shared across all implementers.
	 */
	Point[] textExtentCache = new Point[] { null };

	default Point getCharSize() {
		// The first call measures "X" with the styled font; every later call reuses that Point.
		if (textExtentCache[0] == null) {
			textExtentCache[0] = measureText("X");
		}
		return textExtentCache[0];
	}

	default int getCharWidth() {
		// The width of "X" serves as the width of every character.
		return getCharSize().x;
	}

	default int getCharHeight() {
		return getCharSize().y;
	}

	/**
	 * Return the nesting level for the specified depth: one more than
	 * {@link BaseCountLabel#depth(long)}.
	 */
	default int getLevel(long depth) {
		// The result is always one above whatever BaseCountLabel.depth returns for this depth.
		return BaseCountLabel.depth(depth) + 1;
	}
}
