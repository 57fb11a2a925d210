package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;

/**
 * Chooses which setting of a unit the option combo edits: {@link #select} fills the combo with
 * the option's items and shows the unit's value; choosing an item in the combo sets the unit's
 * value of the selected option.
 */
public class OptionSelector {

    private final Runnable onChange;
    private Combo combo;
    private DataMaskUnit unit;
    private MaskingOption selected;

    /**
     * @param onChange run after the combo changed a unit's setting
     */
    public OptionSelector(Runnable onChange) {
        this.onChange = onChange;
    }

    /** Lets the selector edit the unit's settings through the combo. */
    public void attach(Combo combo, DataMaskUnit unit) {
        this.combo = combo;
        this.unit = unit;
        // The listener reads the selected field when it fires, so it follows later select calls.
        combo.addListener(SWT.Selection, e -> {
            int index = combo.getSelectionIndex();
            // An index of -1 means no item is chosen. A choice made before any select call changes
            // nothing.
            if (selected != null && index >= 0) {
                selected.apply(unit, index);
                onChange.run();
            }
        });
    }

    /** Makes the combo edit the option. */
    public void select(MaskingOption option) {
        selected = option;
        // Called before attach, the option is only remembered; the combo gets its items at the
        // next select.
        if (combo == null) {
            return;
        }
        combo.setItems(option.getItems().toArray(new String[0]));
        int index = option.getSelected(unit);
        // An option may give -1, e.g. ValueOption for an unknown character; this call then selects
        // no item.
        if (index >= 0) {
            combo.select(index);
        }
    }
}
