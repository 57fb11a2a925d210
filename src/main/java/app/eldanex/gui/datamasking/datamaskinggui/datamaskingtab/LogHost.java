package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.UndoRedoLogs;

/**
 * A control that keeps the undo and redo logs of its data masking actions.
 */
public interface LogHost {

    /**
     * Returns the context holding the logs; the masking tab returns itself.
     */
    LogContext getLogContext();

    /** Where the logs are kept. */
    interface LogContext {

        UndoRedoLogs getLogs();
    }
}
