package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

/**
 * The masking specification of an export: the {@link MaskingRule}s of the fields that are masked
 * on the way to the target.
 */
public class MaskingInfo {

    private final List<MaskingRule> rules;

    public MaskingInfo(List<MaskingRule> rules) {
        // A null list gives an empty spec. Otherwise the list is copied, so later changes to the
        // caller's list do not reach the spec.
        this.rules = rules == null ? new ArrayList<>() : new ArrayList<>(rules);
    }

    /**
     * @return the masking rules, one per masked field, as {@link DataMaskingRunner} takes them
     */
    @SuppressWarnings("rawtypes")
    public List getMaskedFields() {
        // This is the internal list, so changes made through it change the spec and its count.
        return rules;
    }

    /**
     * @return the number of masked fields
     */
    public int getMaskedCount() {
        return rules.size();
    }
}
