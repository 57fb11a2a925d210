package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Date;

/**
 * Starting values of the masking methods' settings, also used when an editor field is left empty.
 */
public final class MaskingDefaults {

    public static final int SHOW_FIRST_CHARS_VALUE = 3;
    public static final int SHOW_LAST_CHARS_VALUE = 3;
    public static final String SUBSTITUTION_STRING_VALUE = "****";
    /**
     * An alias that always equals SUBSTITUTION_STRING_VALUE, so changing that constant changes
     * both.
     */
    public static final String DEFAULT_SUBSTITUTION_TEXT = SUBSTITUTION_STRING_VALUE;
    public static final String PATTERN_VALUE = ".";
    public static final String FLAGS_VALUE = "";

    /** 1970-01-01T00:00:00Z */
    public static final Date RANDOM_INF_DATE = new Date(0L);
    /** 2030-01-01T00:00:00Z */
    public static final Date RANDOM_SUP_DATE = new Date(1893456000000L);
    public static final String TIMEZONE_RANDOM_DATE = "UTC";

    public static final boolean USE_SUBTRACT_FIXED_PERCENTAGE = true;
    /**
     * This and the other DEFAULT_ aliases below follow their base constants, so each value is set
     * in one place only.
     */
    public static final boolean DEFAULT_USE_SUBTRACT_FIXED_PERCENTAGE = USE_SUBTRACT_FIXED_PERCENTAGE;
    public static final int SUBTRACT_FIXED_PERCENTAGE = 10;
    public static final int DEFAULT_SUBTRACT_FIXED_PERCENTAGE = SUBTRACT_FIXED_PERCENTAGE;
    /**
     * A second alias of SUBTRACT_FIXED_PERCENTAGE, so it is 10 as well.
     */
    public static final int DEFAULT_PERCENTAGE = SUBTRACT_FIXED_PERCENTAGE;
    /**
     * The default pair is 5 and 20, with the first the smaller.
     */
    public static final int SUBTRACT_RANDOM_PERCENTAGE1 = 5;
    public static final int DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_1 = SUBTRACT_RANDOM_PERCENTAGE1;
    public static final int SUBTRACT_RANDOM_PERCENTAGE2 = 20;
    public static final int DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_2 = SUBTRACT_RANDOM_PERCENTAGE2;

    public static final double DEFAULT_NUMERIC_SUBSTITUTION_VALUE = 0;
    public static final boolean DEFAULT_BOOLEAN_VALUE = false;

    /**
     * The class holds constants only and is never instantiated.
     */
    private MaskingDefaults() {
    }
}
