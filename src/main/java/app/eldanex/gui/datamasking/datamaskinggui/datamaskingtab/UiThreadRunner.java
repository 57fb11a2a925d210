package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Runs a task on the UI thread and returns when it has run.
 */
public interface UiThreadRunner {

    void execute(Runnable task);
}
