package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Holds a regex pattern string and a flags string for masking, with starting values from
 * MaskingDefaults. Both are copied to and from a map under their field names.
 */
public class RegexValueInfo implements DMConfigurationInfo{

    private String patternValue = MaskingDefaults.PATTERN_VALUE;
    private String flagsValue = MaskingDefaults.FLAGS_VALUE;

    public String getPatternValue() {
        return patternValue;
    }

    public void setPatternValue(String patternValue) {
        this.patternValue = patternValue;
    }

    public String getFlagsValue() {
        return flagsValue;
    }

    /**
     * Returns this so calls can be chained; the other setter returns nothing.
     */
    public RegexValueInfo setFlagsValue(String flagsValue) {
        this.flagsValue = flagsValue;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof RegexValueInfo))
            return false;
        RegexValueInfo that = (RegexValueInfo) obj;
        return patternValue.equals(that.patternValue) &&
                flagsValue.equals(that.flagsValue);
    }

    @Override
    public void fromMap(Map to) {
        final Object patternValue = to.get("patternValue");
        final Object flagsValue = to.get("flagsValue");
        // A missing key keeps the current value. A non-String value throws ClassCastException.
        if (patternValue != null) {
            setPatternValue((String) patternValue);
        }
        if (flagsValue != null) {
            setFlagsValue((String) flagsValue);
        }
    }

    @Override
    public void toMap(Map from) {
        from.put("patternValue", getPatternValue());
        from.put("flagsValue", getFlagsValue());
    }
}
