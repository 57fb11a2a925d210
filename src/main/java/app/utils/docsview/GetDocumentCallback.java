package app.utils.docsview;

import java.util.List;
import java.util.function.BiConsumer;

import app.utils.QueryResult;
import t3.utils.mongo.paging.PageListener;

/**
 * Hands the document read by _id (null when there is none) and any error to the consumer, on the
 * UI thread.
 */
class GetDocumentCallback implements PageListener {

    final DocsViewControllerMongo owner;
    final DocumentViewer view;
    final DocumentsViewState state;
    final BiConsumer consumer;

    GetDocumentCallback(DocsViewControllerMongo owner, DocumentViewer view, DocumentsViewState state, BiConsumer consumer) {
        this.owner = owner;
        this.view = view;
        this.state = state;
        this.consumer = consumer;
    }

    @Override
    public void onSuccess(QueryResult result) {
        List documents = result.getDocumentList();
        // The list is read on the calling thread; the consumer gets only the first document, or
        // null for an empty list.
        view.asyncExecOnUiThread(() -> consumer.accept(documents.isEmpty() ? null : documents.get(0), null));
    }

    @Override
    public void onPartial(QueryResult result) {
        // A partial result is handed on as final, so the consumer may be called more than once.
        onSuccess(result);
    }

    @Override
    public void onFailure(QueryResult result, Throwable cause) {
        view.asyncExecOnUiThread(() -> consumer.accept(null, cause));
    }
}
