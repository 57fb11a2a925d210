package t3.utils.export.formatoptions;

/**
 * The delimiters offered by name in the CSV format options; any other character is an "Other"
 * delimiter.
 */
public enum CsvPreset {
    COMMA(',', "Comma (,)"),
    SEMICOLON(';', "Semicolon (;)"),
    TAB('\t', "Tab"),
    PIPE('|', "Pipe (|)");

    private final char delimiter;
    private final String description;

    /**
     * The description is the label shown; getDelimiter gives the character written.
     */
    CsvPreset(char delimiter, String description) {
        this.delimiter = delimiter;
        this.description = description;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }
}
