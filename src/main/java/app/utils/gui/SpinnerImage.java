package app.utils.gui;

/** Sizes of the busy spinner, in pixels. */
public enum SpinnerImage {
    Spinner16x16(16),
    Spinner32x32(32),
    Spinner64x64(64);

    /**
     * Edge length of the square image, in pixels.
     */
    private final int size;

    SpinnerImage(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
