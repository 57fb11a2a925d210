package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Shows what a masking rule makes of an example value.
 */
public interface MaskingPreview {

    /** Masks the current example with the rule and shows the result. */
    void runRule(MaskingRule rule);
}
