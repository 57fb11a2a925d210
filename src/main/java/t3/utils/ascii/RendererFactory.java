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
import t3.utils.explain2.AbstractLayouter;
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

    public AsciiArrow newArrow(Area parent) {
        return attach(new AsciiArrow(parent));
    }

    public AsciiCountLabel newCountLabel(Area parent) {
        return attach(new AsciiCountLabel(parent));
    }

    public AsciiLongLabel newLongLabel(Area parent) {
        return attach(new AsciiLongLabel(parent));
    }

    public AsciiTextBox newTextBox(Area parent) {
        return attach(new AsciiTextBox(parent));
    }

    public AsciiStorageBox newStorageBox(Area parent) {
        return attach(new AsciiStorageBox(parent));
    }

    public AsciiTextLabel newTextLabel(Area parent) {
        return attach(new AsciiTextLabel(parent));
    }

    public AsciiPipeline newPipeline(Area parent) {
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
    public AbstractLayouter newLayouter() {
        return attach(new LocationLayout());
    }

    @Override
    public RendererBase newRenderer() {
        return attach(new BoxCanvas());
    }

    @Override
    public ElementSink newRootNode() {
        return attach(new AsciiElementSink());
    }

    @Override
    public BaseArrow createArrow(Area parent) {
        return newArrow(parent);
    }

    @Override
    public BaseCountLabel createCountLabel(Area parent) {
        return newCountLabel(parent);
    }

    @Override
    public BaseLongLabel createLongLabel(Area parent) {
        return newLongLabel(parent);
    }

    @Override
    public BaseTextBox createTextBox(Area parent) {
        return newTextBox(parent);
    }

    @Override
    public BaseStorage createStorage(Area parent) {
        return newStorageBox(parent);
    }

    @Override
    public BaseTextLabel createTextLabel(Area parent) {
        return newTextLabel(parent);
    }

    @Override
    public BasePipeline createPipeline(Area parent) {
        return newPipeline(parent);
    }

    @Override
    public HeaderView createHeader(Area parent) {
        return newHeader(parent);
    }

    @Override
    public BaseStepNode createStepNode(Area parent) {
        return newNote(parent);
    }
}
