package t3.utils.json.tasks.events;

/**
 * Listens for the end of a document task: exactly one of the methods is called per run.
 */
public interface DocumentTaskListener {

    /** The task made its documents; they are available from the task. */
    void onSuccess(DocumentEvent event);

    /** The task was cancelled before it made its documents. */
    void onCancel(DocumentEvent event);

    /** The task failed with the given error. */
    void onFailure(DocumentEvent event, Throwable error);
}
