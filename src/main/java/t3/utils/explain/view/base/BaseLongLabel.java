package t3.utils.explain.view.base;

import t3.utils.explain2.Area;

/**
 * A label showing a number of milliseconds.
 */
public abstract class BaseLongLabel extends BaseElement {
    private long value;

    protected BaseLongLabel(Area parent) {
        super(parent);
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getText() {
        // No unit conversion is done: -1 shows as "-1 ms".
        return value + " ms";
    }
}
