package t3.utils.docsview.editable;

import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.ListDocumentsView;
import app.utils.docsview.QueryType;
import t3.utils.store.ViewType;
import t3.utils.viewer.ViewerContext;

/**
 * A documents view of a result whose limit (documents per page) is chosen by its owner and kept
 * when the view is replaced.
 */
public class EditableDocsView extends ListDocumentsView {

    public EditableDocsView(Composite parent, QueryType queryType, ViewerContext viewer, ViewType viewType, int limit) {
        super(parent, queryType, viewer, viewType, 0);
        if (limit > 0) {
            this.pageSize = limit;
            selector.setText(String.valueOf(limit));
        }
    }
}
