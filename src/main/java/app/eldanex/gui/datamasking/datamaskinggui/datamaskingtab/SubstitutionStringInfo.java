package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Holds the replacement string for substitution masking, starting from MaskingDefaults. It is
 * stored in a map under "substitutionStringValue".
 */
public class SubstitutionStringInfo implements DMConfigurationInfo{

    private String substitutionStringValue = MaskingDefaults.SUBSTITUTION_STRING_VALUE;

    public String getSubstitutionStringValue() {
        return substitutionStringValue;
    }

    public void setSubstitutionStringValue(String substitutionStringValue) {
        this.substitutionStringValue = substitutionStringValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SubstitutionStringInfo))
            return false;
        SubstitutionStringInfo that = (SubstitutionStringInfo) obj;
        // Equality is decided by the replacement string alone, compared with String.equals.
        return substitutionStringValue.equals(that.substitutionStringValue);
    }

    @Override
    public void fromMap(Map to) {
        final Object substitutionStringValue = to.get("substitutionStringValue");
        // A missing key keeps the current string. A value that is not a String throws
        // ClassCastException.
        if (substitutionStringValue != null) {
            setSubstitutionStringValue((String) substitutionStringValue);
        }
    }

    @Override
    public void toMap(Map from) {
        from.put("substitutionStringValue", getSubstitutionStringValue());
    }
}
