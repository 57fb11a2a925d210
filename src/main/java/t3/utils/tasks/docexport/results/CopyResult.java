package t3.utils.tasks.docexport.results;

import java.util.concurrent.CompletableFuture;

import app.utils.docsview.DocumentsViewState;

/**
 * A started collection copy: its view state, and the copy's completion (the number of documents
 * written), which later copies wait for.
 */
public class CopyResult {

    private final DocumentsViewState viewState;
    private final CompletableFuture<Long> completion;

    /**
     * Both are kept as given; the future may still be running when this is built.
     */
    public CopyResult(DocumentsViewState viewState, CompletableFuture<Long> completion) {
        this.viewState = viewState;
        this.completion = completion;
    }

    public DocumentsViewState getViewState() {
        return viewState;
    }

    public CompletableFuture<Long> getCompletion() {
        return completion;
    }
}
