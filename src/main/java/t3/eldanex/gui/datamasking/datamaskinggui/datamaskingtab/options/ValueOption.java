package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options;

import java.util.List;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;

/**
 * The value the unit writes hidden characters as (the methods that show first or last characters
 * or mask regex matches): "*", "X" or "#".
 */
public final class ValueOption implements MaskingOption {

    public static final ValueOption INSTANCE = new ValueOption();

    private static final List<String> MASK_CHARS = List.of("*", "X", "#");

    private ValueOption() {
    }

    @Override
    public List<String> getItems() {
        return MASK_CHARS;
    }

    @Override
    public int getSelected(DataMaskUnit unit) {
        // A character outside the three gives -1. A null one throws, because List.of lists reject
        // null lookups.
        return MASK_CHARS.indexOf(unit.getMaskChar());
    }

    @Override
    public void apply(DataMaskUnit unit, int index) {
        // Valid indexes are 0 to 2; any other index throws IndexOutOfBoundsException.
        unit.setMaskChar(MASK_CHARS.get(index));
    }
}
