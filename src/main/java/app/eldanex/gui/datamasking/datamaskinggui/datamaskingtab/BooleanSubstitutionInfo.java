package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Holds the boolean that replaces every value of a masked field.
 */
public class BooleanSubstitutionInfo implements DMConfigurationInfo {

    /**
     * Starts at the default, so fromMap with no key leaves the default in place.
     */
    private boolean booleanSubstitutionVal = MaskingDefaults.DEFAULT_BOOLEAN_VALUE;

    public boolean getBooleanSubstitutionVal() {
        return booleanSubstitutionVal;
    }

    public void setBooleanSubstitutionVal(boolean booleanSubstitutionVal) {
        this.booleanSubstitutionVal = booleanSubstitutionVal;
    }

    /**
     * Equality is by value only, and hashCode agrees with it.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof BooleanSubstitutionInfo
                && ((BooleanSubstitutionInfo) obj).booleanSubstitutionVal == booleanSubstitutionVal;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(booleanSubstitutionVal);
    }

    @Override
    public void fromMap(Map to) {
        // A missing key keeps the current value. A value that is not a Boolean throws
        // ClassCastException.
        Object value = to.get("booleanSubstitutionVal");
        if (value != null) {
            setBooleanSubstitutionVal((Boolean) value);
        }
    }

    @Override
    public void toMap(Map from) {
        // Stored as a boxed Boolean under the same key that fromMap reads.
        from.put("booleanSubstitutionVal", getBooleanSubstitutionVal());
    }
}
