package t3.eldanex.gui.ai.helper;

/**
 * Where the AI helper was opened from, as named in telemetry.
 */
public enum AiHelpOrigin {
    /**
     * The constant names are what telemetry records, through getOriginName.
     */
    INTELLISHELL,
    AGGREGATION,
    QUERY
}
