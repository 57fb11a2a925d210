package t3.utils.export.dialog;

/**
 * The answer to a pasted query that names another collection than the export's current one.
 */
public enum PasteChoice {
    /** Keep the current collection. */
    KEEP,
    /** Switch to the collection named in the pasted query. */
    SWITCH,
    /** Don't paste. */
    CANCEL
}
