package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Holds the number that replaces every value of a masked field.
 */
public class NumericSubstitutionInfo implements DMConfigurationInfo {

    private double numericSubstitutionValue = MaskingDefaults.DEFAULT_NUMERIC_SUBSTITUTION_VALUE;

    public double getNumericSubstitutionValue() {
        return numericSubstitutionValue;
    }

    public void setNumericSubstitutionValue(double numericSubstitutionValue) {
        this.numericSubstitutionValue = numericSubstitutionValue;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NumericSubstitutionInfo
                && Double.compare(((NumericSubstitutionInfo) obj).numericSubstitutionValue, numericSubstitutionValue) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(numericSubstitutionValue);
    }

    @Override
    public void fromMap(Map to) {
        Object value = to.get("numericSubstitutionValue");
        // A missing key keeps the current value. Any Number is accepted, so Integer 5 becomes 5.0.
        // A non-number throws ClassCastException.
        if (value != null) {
            setNumericSubstitutionValue(((Number) value).doubleValue());
        }
    }

    @Override
    public void toMap(Map from) {
        from.put("numericSubstitutionValue", getNumericSubstitutionValue());
    }
}
