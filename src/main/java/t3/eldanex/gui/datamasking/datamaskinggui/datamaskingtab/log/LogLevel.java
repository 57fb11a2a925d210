package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

/**
 * The severity of a logged message.
 */
enum LogLevel {
    INFO,
    WARNING,
    ERROR,
    /**
     * LOG is exported without a level tag.
     */
    LOG
}
