package t3.utils.explain.view.base;

import t3.utils.explain2.Area;

/**
 * A label showing a document or key count.
 */
public abstract class BaseCountLabel extends BaseElement {
    private long count;

    protected BaseCountLabel(Area parent) {
        super(parent);
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getText() {
        // Prints the count as it is, including -1.
        return Long.toString(count);
    }

    /** The nesting level of a depth: negative depths count as zero. */
    public static int depth(long depth) {
        // For example, -3 gives 0 and 2 stays 2.
        return (int) Math.max(0, depth);
    }
}
