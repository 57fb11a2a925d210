package t3.utils.ascii;

import t3.utils.explain.Box;
import t3.utils.explain.FetchPlan;
import t3.utils.explain.StageModel;
import t3.utils.explain2.Area;
import t3.utils.explain2.Extent;
import t3.utils.plan.diagram.FactoryHost;
import t3.utils.ascii.element.AsciiArrow;
import t3.utils.ascii.element.AsciiCountLabel;
import t3.utils.ascii.element.AsciiLongLabel;
import t3.utils.ascii.element.AsciiPipeline;
import t3.utils.ascii.element.AsciiStorageBox;
import t3.utils.ascii.element.AsciiTextBox;
import t3.utils.plan.diagram.ascii.element.AsciiTextLabel;
import t3.utils.ascii.element.NoteBox;
import t3.utils.ascii.element.TitleBox;

/*
 * ASCII element tree builder capabilities.
 */
public interface AsciiBuilder {

    FactoryHost getHost();

    void addArea(Area area);

    Area getArea();

    /**
     * Each factory method creates the element in this builder's area, configures it, and only then
     * registers it with addArea, so the element's size is already known when it is added.
     */
    default AsciiArrow addArrow(Extent ... path) {
        AsciiArrow arrow = getRenderer().newBoxFrame(getArea());
        arrow.setPath(path);

        addArea(arrow);

        return arrow;
    }

    default AsciiCountLabel addCountLabel(long count) {
        AsciiCountLabel label = getRenderer().newCanvas(getArea());
        label.setCountValue(count);

        addArea(label);

        return label;
    }

    default AsciiLongLabel addLongLabel(long value) {
        AsciiLongLabel label = getRenderer().newResultView(getArea());
        label.setLongValue(value);

        addArea(label);

        return label;
    }

    default AsciiTextBox addTextBox(String text) {
        AsciiTextBox tb = getRenderer().newFactory(getArea());
        tb.setLabelText(text);

        addArea(tb);

        return tb;
    }

    /**
     * The storage box is sized by layout after the fetch plan is set, because layout reads the
     * plan's display name; calling them in the other order would read a missing plan.
     */
    default AsciiStorageBox addStorage(FetchPlan plan, int maxLabelCount, int maxLabelLength) {
        AsciiStorageBox storage = getRenderer().newElement(getArea());
        storage.setFetchPlan(plan);
        storage.layout(maxLabelCount, maxLabelLength);

        addArea(storage);

        return storage;
    }

    default AsciiTextLabel addLabel(String text) {
        AsciiTextLabel label = getRenderer().newStyleNode(getArea());
        label.setText(text);

        addArea(label);

        return label;
    }

    /**
     * The nested pipeline lays out its own box completely before being added, so its width and
     * height are final when the caller positions it.
     */
    default AsciiPipeline addStageBox(Box box) {
        AsciiPipeline pipe = getRenderer().newTextViewFor(getArea());
        pipe.layout(box);

        addArea(pipe);

        return pipe;
    }

    default TitleBox addHoverLabel(String text) {
        TitleBox title = getRenderer().newHeader(getArea());
        title.setText(text);

        addArea(title);

        return title;
    }

    default NoteBox addTooltip(StageModel stage) {
        NoteBox tooltip = getRenderer().newNote(getArea());
        tooltip.setStage(stage);

        addArea(tooltip);

        return tooltip;
    }

    /**
     * Every element shares the renderer of its host; the cast assumes that renderer is a
     * RendererFactory and fails with ClassCastException otherwise.
     */
    default RendererFactory getRenderer() {
        return (RendererFactory) getHost().getRenderer();
    }
}
