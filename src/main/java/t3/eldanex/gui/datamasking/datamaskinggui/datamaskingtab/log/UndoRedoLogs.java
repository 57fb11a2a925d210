/*
 * Pairs two separate LogSessions, created once, so each getter returns the same session on every
 * call.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

public class UndoRedoLogs {
    private final LogSession undoLog;
    private final LogSession redoLog;

    public UndoRedoLogs() {
        this.undoLog = new LogSession();
        this.redoLog = new LogSession();
    }

    public LogSession getUndoLog() {
        return this.undoLog;
    }

    public LogSession getRedoLog() {
        return this.redoLog;
    }
}
