package t3.utils.explain.view;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.render.view.elements.BoxElement;
import t3.utils.explain.render.view.elements.CaptionElement;
import t3.utils.explain.render.view.elements.CellElement;
import t3.utils.explain.render.view.elements.LineElement;
import t3.utils.explain.render.view.elements.PaddingElement;
import t3.utils.explain.render.view.elements.ReferenceElement;
import t3.utils.explain.render.view.elements.SectionElement;
import t3.utils.explain.render.view.elements.SpacerElement;
import t3.utils.explain.render.view.elements.TableElement;
import t3.utils.explain.render.AbstractRenderer;
import t3.utils.explain2.Area;
import t3.utils.explain2.ElementSink;
import t3.utils.explain2.FactoryBase;
import t3.utils.explain.render.FactoryHost;
import t3.utils.explain.render.RendererBase;
import t3.utils.explain2.TextViewBase;
import t3.utils.explain.render.nodes.BaseArrow;
import t3.utils.explain.render.nodes.BaseCaption;
import t3.utils.explain.render.nodes.BaseCountLabel;
import t3.utils.explain.render.nodes.BaseLongLabel;
import t3.utils.explain.render.nodes.BasePipeline;
import t3.utils.explain.render.nodes.BaseStorage;
import t3.utils.explain.render.nodes.BaseTextBox;
import t3.utils.explain.render.nodes.HeaderView;
import t3.utils.explain.render.nodes.NoteView;

/**
 * Creates the concrete view elements and attaches each to the factory before returning it.
 */
public class ElementFactory extends FactoryBase {
	public ElementFactory(FactoryHost context) {
		super(context);
	}

	/**
	 * Every factory method passes its new object through attach, so all created objects are
	 * tracked the same way.
	 */
	public PlanCanvas newCanvas(Composite parent) {
		return attach(new PlanCanvas(parent));
	}

	public FieldTreeEditor newIconSet() {
		return attach(new FieldTreeEditor());
	}

	public GroupFactory newGroup() {
		return attach(new GroupFactory());
	}

	public CompareMode newImageSet() {
		return attach(new CompareMode());
	}

	public BoxElement newBox(Area parent) {
		return attach(new BoxElement(parent));
	}

	public SpacerElement newSpacer(Area parent) {
		return attach(new SpacerElement(parent));
	}

	public PaddingElement newPadding(Area parent) {
		return attach(new PaddingElement(parent));
	}

	public SectionElement newSection(Area parent) {
		return attach(new SectionElement(parent));
	}

	public TableElement newTable(Area parent) {
		return attach(new TableElement(parent));
	}

	public CaptionElement newCaption(Area parent) {
		return attach(new CaptionElement(parent));
	}

	public ReferenceElement newReference(Area parent) {
		return attach(new ReferenceElement(parent));
	}

	public LineElement newLine(Area parent) {
		return attach(new LineElement(parent));
	}

	public CellElement newCell(Area parent) {
		return attach(new CellElement(parent));
	}

	/*
	 * API conformance.
	 */

	@Override
	public BaseTextBox asBox(Area parent) {
		return newBox(parent);
	}

	@Override
	public BaseCountLabel asSpacer(Area parent) {
		return newSpacer(parent);
	}

	@Override
	public BaseLongLabel asPadding(Area parent) {
		return newPadding(parent);
	}

	@Override
	public HeaderView asSection(Area parent) {
		return newSection(parent);
	}

	@Override
	public BasePipeline asTable(Area parent) {
		return newTable(parent);
	}

	@Override
	public BaseCaption asCaption(Area parent) {
		return newCaption(parent);
	}

	@Override
	public BaseArrow asReference(Area parent) {
		return newReference(parent);
	}

	@Override
	public BaseStorage asLine(Area parent) {
		return newLine(parent);
	}

	@Override
	public NoteView asCell(Area parent) {
		return newCell(parent);
	}

	@Override
	public ElementSink newGroupFactory() {
		return newGroup();
	}

	@Override
	public AbstractRenderer newIconFactory() {
		return newIconSet();
	}

	@Override
	public RendererBase newImageFactory() {
		return newImageSet();
	}

	/**
	 * The view used by the renderer is always a PlanCanvas; PlanNodeBuilder.getView relies on this
	 * cast.
	 */
	@Override
	public TextViewBase createView(Composite parent) {
		return newCanvas(parent);
	}
}
