package app.utils.docsview;

/**
 * Shows the documents that a query state read in its view.
 */
class DocumentDisplay {

    final BaseDocsView view;

    DocumentDisplay(BaseDocsView view) {
        this.view = view;
    }

    /**
     * Shows the state's documents; a state that has read none yet leaves the view as it is.
     */
    void show(DocumentsViewState state) {
        if (state != null && state.getResult() != null && view.viewStack != null) {
            view.viewStack.showResult(state.getResult());
        }
    }
}
