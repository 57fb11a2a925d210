package t3.utils.ascii;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ascii.element.AsciiArrow;
import t3.utils.ascii.element.AsciiCountLabel;
import t3.utils.ascii.element.AsciiLongLabel;
import t3.utils.ascii.element.AsciiPipeline;
import t3.utils.ascii.element.AsciiStorageBox;
import t3.utils.ascii.element.AsciiTextBox;
import t3.utils.ascii.element.AsciiTextLabel;
import t3.utils.ascii.element.NoteBox;
import t3.utils.ascii.element.TitleBox;
import t3.utils.explain.view.LocationLayout;
import t3.utils.explain.view.base.BaseArrow;
import t3.utils.explain.view.base.BaseCountLabel;
import t3.utils.explain.view.base.BaseStepNode;
import t3.utils.explain.view.base.BaseLongLabel;
import t3.utils.explain.view.base.BasePipeline;
import t3.utils.explain.view.base.BaseStorage;
import t3.utils.explain.view.base.BaseTextBox;
import t3.utils.explain.view.base.BaseTextLabel;
import t3.utils.explain.view.base.HeaderView;
import t3.utils.explain2.AbstractRenderer;
import t3.utils.explain2.Area;
import t3.utils.explain2.ElementSink;
import t3.utils.explain2.FactoryBase;
import t3.utils.explain2.FactoryHost;
import t3.utils.explain2.PlanTextNode;
import t3.utils.explain2.RendererBase;
import t3.utils.explain2.TextViewBase;

/**
 * Creates the elements of the ASCII plan, each attached to the factory's host.
 */
public class RendererFactory extends FactoryBase {

    public RendererFactory(FactoryHost host) {
        super(host);
    }

    public AsciiArrow newBoxFrame(Area parent) {
        return attach(new AsciiArrow(parent));
    }

    public AsciiCountLabel newCanvas(Area parent) {
        return attach(new AsciiCountLabel(parent));
    }

    public AsciiLongLabel newResultView(Area parent) {
        return attach(new AsciiLongLabel(parent));
    }

    public AsciiTextBox newFactory(Area parent) {
        return attach(new AsciiTextBox(parent));
    }

    public AsciiStorageBox newElement(Area parent) {
        return attach(new AsciiStorageBox(parent));
    }

    public AsciiTextLabel newStyleNode(Area parent) {
        return attach(new AsciiTextLabel(parent));
    }

    public AsciiPipeline newTextViewFor(Area parent) {
        return attach(new AsciiPipeline(parent));
    }

    public TitleBox newHeader(Area parent) {
        return attach(new TitleBox(parent));
    }

    public NoteBox newNote(Area parent) {
        return attach(new NoteBox(parent));
    }

    /** A text view in the parent; without a parent, a view that only keeps the text. */
    @Override
    public TextViewBase createView(Composite parent) {
        return attach(parent == null ? new PlanTextNode() : new DocumentTextView(parent));
    }

    @Override
    public AbstractRenderer newIconFactory() {
        return attach(new LocationLayout());
    }

    @Override
    public RendererBase newImageFactory() {
        return attach(new BoxCanvas());
    }

    @Override
    public ElementSink newGroupFactory() {
        return attach(new AsciiElementSink());
    }

    @Override
    public BaseArrow asBox(Area parent) {
        return newBoxFrame(parent);
    }

    @Override
    public BaseCountLabel asSpacer(Area parent) {
        return newCanvas(parent);
    }

    @Override
    public BaseLongLabel asPadding(Area parent) {
        return newResultView(parent);
    }

    @Override
    public BaseTextBox asSection(Area parent) {
        return newFactory(parent);
    }

    @Override
    public BaseStorage asTable(Area parent) {
        return newElement(parent);
    }

    @Override
    public BaseTextLabel asCaption(Area parent) {
        return newStyleNode(parent);
    }

    @Override
    public BasePipeline asReference(Area parent) {
        return newTextViewFor(parent);
    }

    @Override
    public HeaderView asLine(Area parent) {
        return newHeader(parent);
    }

    @Override
    public BaseStepNode asCell(Area parent) {
        return newNote(parent);
    }
}
