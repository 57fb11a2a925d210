package t3.utils.json.tasks.core;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import app.utils.document.Document2;
import t3.utils.executors.TaskExecutors;
import t3.utils.json.tasks.events.DocumentEvent;
import t3.utils.json.tasks.events.DocumentTaskListener;

/**
 * Makes a list of documents in the background (e.g. a preview) and tells a listener how it ended:
 * success, cancellation or failure. The documents are kept for the listener to read.
 */
public class DocumentTask {

    private final Callable<List<Document2>> producer;
    private volatile List<Document2> documents = Collections.emptyList();
    private volatile boolean cancelled;
    private Future<?> future;
    private DocumentTaskListener listener;
    private boolean started;

    public DocumentTask(Callable<List<Document2>> producer) {
        this.producer = producer;
    }

    /**
     * Starts the task on the task pool; the listener is called on that thread when it ends.
     */
    public synchronized DocumentTask start(DocumentTaskListener listener) {
        this.listener = listener;
        started = false;
        future = TaskExecutors.executor.submit(() -> run(listener));
        return this;
    }

    /**
     * Stops the task; its listener gets onCancel unless the task has already ended.
     */
    public synchronized void cancel() {
        cancelled = true;
        if (future != null && future.cancel(true) && !started) {
            listener.onCancel(new DocumentEvent(this));
        }
    }

    /**
     * @return the documents of the last successful run; empty before that
     */
    public List<Document2> getDocuments() {
        return documents;
    }

    private void run(DocumentTaskListener listener) {
        synchronized (this) {
            if (future.isCancelled()) {
                return;
            }
            started = true;
        }
        DocumentEvent event = new DocumentEvent(this);
        try {
            List<Document2> result = producer.call();
            if (cancelled) {
                listener.onCancel(event);
                return;
            }
            documents = result == null ? Collections.emptyList() : result;
            listener.onSuccess(event);
        } catch (CancellationException | InterruptedException e) {
            listener.onCancel(event);
        } catch (Throwable e) {
            if (cancelled) {
                listener.onCancel(event);
            } else {
                listener.onFailure(event, e);
            }
        }
    }
}
