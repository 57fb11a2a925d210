package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Collections;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.DataMaskingCommand;

/**
 * A move action of the data masking tab: moves a field's rule one place up or down in its unit's
 * rule list, which is the order the rules run in.
 */
public abstract class BaseAction implements DataMaskingCommand {

    /** Moves the selected field up; false when nothing moved. */
    public abstract boolean moveUp();

    /** @return false when the rule is already first */
    protected boolean shiftUp(ModelField field, DataMaskingTab tab) {
        return shift(field, tab, -1);
    }

    /** @return false when the rule is already last */
    protected boolean shiftDown(ModelField field, DataMaskingTab tab) {
        return shift(field, tab, 1);
    }

    /**
     * by is -1 or 1. A rule's place in the list is the order it runs in.
     */
    private static boolean shift(ModelField field, DataMaskingTab tab, int by) {
        List<MaskingRule> rules = field.getUnit().getRules();
        int index = rules.indexOf(field.getSpec());
        // A spec missing from the list (index -1), or a move past either end, changes nothing and
        // the tab is not told.
        if (index < 0 || index + by < 0 || index + by >= rules.size()) {
            return false;
        }
        Collections.swap(rules, index, index + by);
        // The tab hears of a move only after a swap has happened.
        tab.rulesMoved(field.getSpec());
        return true;
    }
}
