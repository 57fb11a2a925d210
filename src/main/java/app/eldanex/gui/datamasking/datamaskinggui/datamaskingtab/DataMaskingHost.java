package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A control that holds a data masking tab, for the tab's actions.
 */
public interface DataMaskingHost {

    /**
     * Returns the tab the actions work on; the masking tab returns itself.
     */
    DataMaskingTab getTab();
}
