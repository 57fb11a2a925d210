/*
 * Fixed choices of page size, with a default of 10. Each size carries an index equal to its
 * declaration position, 0 to 2.
 */
package t3.utils.export.connection2;

/*********************************************************
 * Available page sizes, each with its index.
 */
enum PageSize {
    SIZE_10(10, 0)
    , SIZE_25(25, 1)
    , SIZE_50(50, 2);

    private final int size;
    private final int index;

    /**
     * Both static getters read this constant.
     */
    private static final PageSize DEFAULT_SIZE = SIZE_10;

    PageSize(final int size, final int index) {
        this.size = size;
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Gives the size as text, e.g. "25" for SIZE_25.
     */
    public String getSizeAsString() {
        return String.valueOf(size);
    }

    public static int getDefaultSizeAsInt() {
        return DEFAULT_SIZE.getSize();
    }

    public static PageSize getDefaultSize() {
        return DEFAULT_SIZE;
    }
}
