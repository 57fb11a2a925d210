package t3.utils.json.tasks.events;

import t3.utils.json.tasks.core.DocumentTask;

/**
 * Tells a {@link DocumentTaskListener} which document task finished.
 */
public class DocumentEvent {

    private final DocumentTask task;

    public DocumentEvent(DocumentTask task) {
        this.task = task;
    }

    public DocumentTask getTask() {
        return task;
    }
}
