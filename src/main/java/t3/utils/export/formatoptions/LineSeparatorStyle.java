package t3.utils.export.formatoptions;

/**
 * The record separators of a CSV export: "\r\n" (Windows) or "\n" (Unix).
 */
public enum LineSeparatorStyle {
    /**
     * The doubled backslashes make the label show \r\n as text, not as a line break.
     */
    WINDOWS_LF("Windows (\\r\\n)"),
    UNIX_LF("Unix (\\n)");

    private final String description;

    LineSeparatorStyle(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
