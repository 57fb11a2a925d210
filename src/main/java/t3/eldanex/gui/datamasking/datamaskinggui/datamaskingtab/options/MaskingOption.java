package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options;

import java.util.List;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;

/**
 * One setting of a masking unit that the masking editor's option combo edits: the items the combo
 * offers, the item the unit has now, and how choosing an item sets it.
 */
public interface MaskingOption {

    /** The combo's items, in the order of the setting's values. */
    List<String> getItems();

    /** The index of the unit's current value among the items. */
    int getSelected(DataMaskUnit unit);

    /** Sets the unit's value to the item at the index. */
    void apply(DataMaskUnit unit, int index);
}
