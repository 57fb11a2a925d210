/*
 * Gives any implementing element a set of factory methods for building child elements of an ASCII
 * diagram. Each add method asks the renderer factory for a new element bound to the current parent
 * node, configures it, passes it to register and returns it so the caller can still adjust its
 * position or note. Implementers supply only the factory host, the register step and the parent
 * node. getRenderer casts the host's element factory to RendererFactory, so any other factory type
 * fails with a ClassCastException.
 */
package t3.utils.ascii;

import t3.utils.explain.Box;
import t3.utils.explain.StorageTarget;
import t3.utils.explain.StageModel;
import t3.utils.explain2.Area;
import t3.utils.explain2.Extent;
import t3.utils.explain2.FactoryHost;
import t3.utils.ascii.element.AsciiArrow;
import t3.utils.ascii.element.AsciiCountLabel;
import t3.utils.ascii.element.AsciiLongLabel;
import t3.utils.ascii.element.AsciiPipeline;
import t3.utils.ascii.element.AsciiStorageBox;
import t3.utils.ascii.element.AsciiTextBox;
import t3.utils.ascii.element.AsciiTextLabel;
import t3.utils.ascii.element.NoteBox;
import t3.utils.ascii.element.TitleBox;

/*
 * ASCII element tree builder capabilities.
 */
public interface AsciiBuilder {

    FactoryHost getFactoryHost();

    /**
     * Receives every element built by the add methods, only after that element has been
     * configured.
     */
    void register(Area area);

    /**
     * Parent area handed to every new element the renderer factory creates.
     */
    Area getParentNode();

    default AsciiArrow addArrow(Extent ... path) {
        AsciiArrow arrow = getRenderer().newArrow(getParentNode());
        // setPath validates the points and computes the arrow's bounds, so its width and height
        // are already known when it is registered.
        arrow.setPath(path);

        register(arrow);

        return arrow;
    }

    default AsciiCountLabel addCountLabel(long count) {
        AsciiCountLabel label = getRenderer().newCountLabel(getParentNode());
        label.setCount(count);

        register(label);

        return label;
    }

    default AsciiLongLabel addLongLabel(long value) {
        AsciiLongLabel label = getRenderer().newLongLabel(getParentNode());
        label.setValue(value);

        register(label);

        return label;
    }

    default AsciiTextBox addTextBox(String text) {
        AsciiTextBox tb = getRenderer().newTextBox(getParentNode());
        tb.setLabelText(text);

        register(tb);

        return tb;
    }

    /**
     * The storage box is sized by layout after the storage target is set, because layout reads the
     * target's display name; calling them in the other order would read a missing target.
     */
    default AsciiStorageBox addStorage(StorageTarget storageTarget, int maxLabelCount, int maxLabelLength) {
        AsciiStorageBox storage = getRenderer().newStorageBox(getParentNode());
        storage.setStorage(storageTarget);
        storage.layout(maxLabelCount, maxLabelLength);

        register(storage);

        return storage;
    }

    default AsciiTextLabel addLabel(String text) {
        AsciiTextLabel label = getRenderer().newTextLabel(getParentNode());
        label.setText(text);

        register(label);

        return label;
    }

    default AsciiPipeline addStageBox(Box box) {
        AsciiPipeline pipe = getRenderer().newPipeline(getParentNode());
        // layout builds the whole nested pipeline, including its child pipelines, before the box
        // is registered.
        pipe.layout(box);

        register(pipe);

        return pipe;
    }

    default TitleBox addHoverLabel(String text) {
        TitleBox title = getRenderer().newHeader(getParentNode());
        title.setText(text);

        register(title);

        return title;
    }

    default NoteBox addTooltip(StageModel stage) {
        NoteBox tooltip = getRenderer().newNote(getParentNode());
        tooltip.setStage(stage);

        register(tooltip);

        return tooltip;
    }

    default RendererFactory getRenderer() {
        // The host is read on every call, so each element comes from whichever factory the host
        // returns at that moment.
        return (RendererFactory) getFactoryHost().getElementFactory();
    }
}
