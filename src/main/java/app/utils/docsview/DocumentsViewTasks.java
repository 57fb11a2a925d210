package app.utils.docsview;

import java.util.concurrent.Future;

/**
 * Ties a submitted task to the view that started it: the view's session becomes the task's state,
 * so results of older requests are recognised and dropped.
 */
public final class DocumentsViewTasks {

    private DocumentsViewTasks() {
    }

    public static void track(OperationLogger view, Object task, Future future, DocumentsViewState state) {
        // The future is attached before the view takes the state; a null view still gets it
        // attached.
        state.attach(future, task);
        if (view != null) {
            view.setSession(state);
        }
    }
}
