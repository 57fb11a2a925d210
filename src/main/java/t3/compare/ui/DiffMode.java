package t3.compare.ui;

import org.eclipse.swt.graphics.RGB;

/**
 * How a field or document compares between the two sides of a comparison, with the colour and text
 * the legend shows for it.
 */
public enum DiffMode {
    /**
     * The colours are plain RGB values. Each widget that shows them makes its own Color and must
     * dispose of it.
     */
    NO_DIFF("Identical", new RGB(255, 255, 255)),
    DIFFERING("Different values", new RGB(255, 236, 179)),
    MATCH_FIELDS("Matched by the selected fields", new RGB(207, 226, 255)),
    SOURCE_ONLY("Only in the source", new RGB(255, 205, 210)),
    /**
     * Declaration order is also the iteration order of EnumMaps and EnumSets keyed by this type.
     */
    TARGET_ONLY("Only in the target", new RGB(200, 230, 201));

    private final String label;
    private final RGB color;

    DiffMode(String label, RGB color) {
        this.label = label;
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public RGB getColor() {
        return color;
    }
}
