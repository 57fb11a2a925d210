/*
 * Builds every plan-diagram element, plus the canvas, layout, renderer and root group, and passes
 * each new object through the inherited attach call before returning it. There are two tiers of
 * methods. The newX methods return concrete types, so callers such as PlanNodeBuilder can use
 * type-specific setters. The overridden createX and newX methods meet the FactoryBase contract by
 * delegating to those concrete methods, so both paths construct and attach objects the same way.
 */
package t3.utils.explain.view;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.view.diagram.nodes.ArrowConnector;
import t3.utils.explain.view.diagram.nodes.PlainTextLabel;
import t3.utils.explain.view.diagram.nodes.PlanNodeView;
import t3.utils.explain.view.diagram.nodes.TotalTimeView;
import t3.utils.explain.view.diagram.nodes.ShadedTextLabel;
import t3.utils.explain.render.view.elements.DiagramPipeline;
import t3.utils.explain.view.diagram.nodes.IconLabel;
import t3.utils.explain.view.diagram.nodes.FilledTextLabel;
import t3.utils.explain.view.diagram.nodes.TableNodeView;
import t3.utils.explain2.AbstractLayouter;
import t3.utils.explain2.Area;
import t3.utils.explain2.ElementSink;
import t3.utils.explain2.FactoryBase;
import t3.utils.explain2.FactoryHost;
import t3.utils.explain2.RendererBase;
import t3.utils.explain2.TextViewBase;
import t3.utils.explain.view.base.BasePipeline;
import t3.utils.explain.view.base.BaseTextLabel;
import t3.utils.explain.view.base.BaseCountLabel;
import t3.utils.explain.view.base.BaseLongLabel;
import t3.utils.explain.view.base.BaseStorage;
import t3.utils.explain.view.base.HeaderView;
import t3.utils.explain.view.base.BaseArrow;
import t3.utils.explain.view.base.BaseTextBox;
import t3.utils.explain.view.base.BaseStepNode;

public class ElementFactory extends FactoryBase {
	/**
	 * The host is only handed to FactoryBase; this class keeps no state of its own.
	 */
	public ElementFactory(FactoryHost context) {
		super(context);
	}

	/**
	 * Only the canvas takes an SWT Composite parent; every diagram element below takes an Area
	 * parent instead.
	 */
	public PlanCanvas newCanvas(Composite parent) {
		return attach(new PlanCanvas(parent));
	}

	public LocationLayout newLocationLayout() {
		return attach(new LocationLayout());
	}

	public GroupFactory newGroup() {
		return attach(new GroupFactory());
	}

	public PlanCanvasRenderer newCanvasRenderer() {
		return attach(new PlanCanvasRenderer());
	}

	/**
	 * Each element constructor receives the Area it belongs to, and the attached object is
	 * returned with its concrete type.
	 */
	public ArrowConnector newArrow(Area parent) {
		return attach(new ArrowConnector(parent));
	}

	public FilledTextLabel newFilledLabel(Area parent) {
		return attach(new FilledTextLabel(parent));
	}

	public ShadedTextLabel newShadedLabel(Area parent) {
		return attach(new ShadedTextLabel(parent));
	}

	public IconLabel newIconLabel(Area parent) {
		return attach(new IconLabel(parent));
	}

	public TableNodeView newTable(Area parent) {
		return attach(new TableNodeView(parent));
	}

	public PlainTextLabel newCaption(Area parent) {
		return attach(new PlainTextLabel(parent));
	}

	public DiagramPipeline newPipeline(Area parent) {
		return attach(new DiagramPipeline(parent));
	}

	public TotalTimeView newTotalTime(Area parent) {
		return attach(new TotalTimeView(parent));
	}

	public PlanNodeView newPlanNode(Area parent) {
		return attach(new PlanNodeView(parent));
	}

	/*
	 * API conformance.
	 */

	@Override
	public BaseArrow createArrow(Area parent) {
		// Mapping of base roles to concrete types, used by code that only knows FactoryBase: arrow
		// becomes ArrowConnector.
		return newArrow(parent);
	}

	@Override
	public BaseCountLabel createCountLabel(Area parent) {
		// A count label is a FilledTextLabel, the same type PlanNodeBuilder.addSpacing creates
		// directly.
		return newFilledLabel(parent);
	}

	@Override
	public BaseLongLabel createLongLabel(Area parent) {
		return newShadedLabel(parent);
	}

	@Override
	public BaseTextBox createTextBox(Area parent) {
		// A text box is realised as an IconLabel and storage as a TableNodeView.
		return newIconLabel(parent);
	}

	@Override
	public BaseStorage createStorage(Area parent) {
		return newTable(parent);
	}

	@Override
	public BaseTextLabel createTextLabel(Area parent) {
		return newCaption(parent);
	}

	@Override
	public BasePipeline createPipeline(Area parent) {
		return newPipeline(parent);
	}

	@Override
	public HeaderView createHeader(Area parent) {
		// The header role is filled by TotalTimeView, and a step node by PlanNodeView.
		return newTotalTime(parent);
	}

	@Override
	public BaseStepNode createStepNode(Area parent) {
		return newPlanNode(parent);
	}

	@Override
	public ElementSink newRootNode() {
		// Each call yields a new GroupFactory, so callers must keep the instance they want as the
		// root.
		return newGroup();
	}

	@Override
	public AbstractLayouter newLayouter() {
		return newLocationLayout();
	}

	@Override
	public RendererBase newRenderer() {
		return newCanvasRenderer();
	}

	@Override
	public TextViewBase createView(Composite parent) {
		// PlanNodeBuilder.getView casts the host canvas to PlanCanvas, which is the type this
		// method produces.
		return newCanvas(parent);
	}
}
