package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A message of the data masking log, possibly tied to the field or document it is about.
 */
public class LogMessage {

    private final String message;
    private final Object id;
    private final LogMode mode;

    private LogMessage(String message, Object id, LogMode mode) {
        this.message = message;
        this.id = id;
        this.mode = mode;
    }

    /**
     * @return A message tied to nothing
     */
    public static LogMessage fromText(String message) {
        // Here the id is null and the mode is LOG.
        return new LogMessage(message, null, LogMode.LOG);
    }

    /**
     * @return A message about the field of the given name
     */
    public static LogMessage of(String message, String fieldName) {
        // The field name is kept as the id, and the mode is LOG_WITH_FIELD_ID.
        return new LogMessage(message, fieldName, LogMode.LOG_WITH_FIELD_ID);
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null for plain messages and the field name for field messages; check getMode to know which.
     */
    public Object getId() {
        return id;
    }

    public LogMode getMode() {
        return mode;
    }
}
