package app.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/** Grid layouts of a number of columns of their natural widths, with SWT's default margins. */
public final class GridLayouts {

    private GridLayouts() {
    }

    /**
     * false: the columns keep their natural widths instead of equal ones. The other factories all
     * return this same layout.
     */
    public static GridLayout columns(int columns) {
        return new GridLayout(columns, false);
    }

    public static GridLayout createGridLayout(int columns) {
        return columns(columns);
    }

    public static GridLayout withColumns(int columns) {
        return columns(columns);
    }

    public static GridLayout grid(int columns) {
        return columns(columns);
    }

    public static GridLayout gridLayout(int columns) {
        return columns(columns);
    }

    public static GridLayout simpleGrid(int columns) {
        return columns(columns);
    }
}
