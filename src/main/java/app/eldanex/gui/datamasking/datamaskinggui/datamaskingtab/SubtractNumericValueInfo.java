package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Holds the settings for subtract-numeric masking, each starting from MaskingDefaults: a flag for
 * using a fixed percentage, two random percentage values and one fixed percentage. All four are
 * read from and written to a map under keys equal to their field names.
 */
public class SubtractNumericValueInfo implements DMConfigurationInfo{

    /**
     * Picks between the fixed percentage and the two random percentage values.
     */
    private boolean useSubtractFixedPercentage = MaskingDefaults.USE_SUBTRACT_FIXED_PERCENTAGE;
    private int subtractRandomPercentage1 = MaskingDefaults.SUBTRACT_RANDOM_PERCENTAGE1;
    private int subtractRandomPercentage2 = MaskingDefaults.SUBTRACT_RANDOM_PERCENTAGE2;
    private int subtractFixedPercentage = MaskingDefaults.SUBTRACT_FIXED_PERCENTAGE;

    public boolean isUseSubtractFixedPercentage() {
        return useSubtractFixedPercentage;
    }

    public int getSubtractRandomPercentage1() {
        return subtractRandomPercentage1;
    }

    public int getSubtractRandomPercentage2() {
        return subtractRandomPercentage2;
    }

    public int getSubtractFixedPercentage() {
        return subtractFixedPercentage;
    }

    public void setUseSubtractFixedPercentage(boolean useSubtractFixedPercentage) {
        this.useSubtractFixedPercentage = useSubtractFixedPercentage;
    }

    public void setSubtractRandomPercentage1(int subtractRandomPercentage1) {
        this.subtractRandomPercentage1 = subtractRandomPercentage1;
    }

    public void setSubtractRandomPercentage2(int subtractRandomPercentage2) {
        this.subtractRandomPercentage2 = subtractRandomPercentage2;
    }

    public void setSubtractFixedPercentage(int subtractFixedPercentage) {
        this.subtractFixedPercentage = subtractFixedPercentage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SubtractNumericValueInfo))
            return false;
        SubtractNumericValueInfo that = (SubtractNumericValueInfo) obj;
        // All four settings must match, including the two values not selected by the current flag.
        return useSubtractFixedPercentage == that.useSubtractFixedPercentage &&
                subtractRandomPercentage1 == that.subtractRandomPercentage1 &&
                subtractRandomPercentage2 == that.subtractRandomPercentage2 &&
                subtractFixedPercentage == that.subtractFixedPercentage;
    }

    @Override
    public void fromMap(Map to) {
        final Object useSubtractFixedPercentage = to.get("useSubtractFixedPercentage");
        final Object subtractRandomPercentage1 = to.get("subtractRandomPercentage1");
        final Object subtractRandomPercentage2 = to.get("subtractRandomPercentage2");
        final Object subtractFixedPercentage = to.get("subtractFixedPercentage");
        // Each key is optional, and a missing key keeps the current value. The flag must be a
        // Boolean and each percentage an Integer, or the cast throws ClassCastException.
        if (useSubtractFixedPercentage != null) {
            setUseSubtractFixedPercentage((Boolean) useSubtractFixedPercentage);
        }
        if (subtractRandomPercentage1 != null) {
            setSubtractRandomPercentage1((Integer) subtractRandomPercentage1);
        }
        if (subtractRandomPercentage2 != null) {
            setSubtractRandomPercentage2((Integer) subtractRandomPercentage2);
        }
        if (subtractFixedPercentage != null) {
            setSubtractFixedPercentage((Integer) subtractFixedPercentage);
        }
    }

    @Override
    public void toMap(Map from) {
        // The four values are autoboxed to Boolean and Integer, matching the casts in fromMap, so
        // a map written here reads back unchanged.
        from.put("useSubtractFixedPercentage", isUseSubtractFixedPercentage());
        from.put("subtractRandomPercentage1", getSubtractRandomPercentage1());
        from.put("subtractRandomPercentage2", getSubtractRandomPercentage2());
        from.put("subtractFixedPercentage", getSubtractFixedPercentage());
    }
}
