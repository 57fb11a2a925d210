package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.Document2;
import t3.utils.content.ContentProvider;

/**
 * The documents of a live collection view: all that its last query read, not only the page shown.
 */
class LiveCollectionContentProvider implements ContentProvider {

    final LiveCollectionView view;

    LiveCollectionContentProvider(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public List<Document2> getDocuments() {
        // A copy, so callers may change the list without touching the view's result; with no
        // result the list is empty.
        return view.currentResult == null ? new ArrayList<>() : new ArrayList<>(view.currentResult.getDocumentList());
    }
}
