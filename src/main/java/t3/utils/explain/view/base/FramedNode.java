package t3.utils.explain.view.base;

import t3.utils.explain.view.PlanNodeBuilder;

/**
 * A framed plan node whose content is indented from its frame.
 */
public interface FramedNode extends PlanNodeBuilder {

    /** Space between the frame and the content: one character. */
    default int getIndent() {
        return getCharWidth();
    }
}
