package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * What a masking log message is tied to: nothing, a document (by id) or a field (by name).
 */
public enum LogMode {
    /**
     * The mode tells what LogMessage.getId holds: null, a document id or a field name.
     */
    LOG, LOG_WITH_DOC_ID, LOG_WITH_FIELD_ID
}
