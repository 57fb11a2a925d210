/*
 * Immutable pair of a value and an int index, returned by CaptureContext.getArrayParams.
 */
package app.capture;

public class IndexHolder {
    private final Object value;
    private final int index;

    public IndexHolder(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
