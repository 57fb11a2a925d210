package t3.eldanex.gui.dialogs;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;

import app.resource.ConnectionModel;
import t3.utils.bookmarks.editor.EditQueryDialog;
import t3.utils.collectionview.QueryBookmark;

/**
 * Creates a new saved find query in a place of the resource tree (the user's own resources or a
 * shared folder): the entry editor on an empty query, which Save adds to the saved queries.
 */
public class AddBookmarkDialog extends EditQueryDialog {

    public AddBookmarkDialog(Shell shell, ConnectionModel place) {
        super(shell, newQuery(place));
    }

    private static QueryBookmark newQuery(ConnectionModel place) {
        // Starts with the empty filter "{}" stored under the find type's key, as JSON.
        QueryBookmark query = new QueryBookmark(new Document(QueryBookmark.queryType().getSpecificTypeString(), "{}").toJson());
        query.setName("New query");
        // place must not be null; its object id ties the new query to the chosen place.
        query.setFolderId(place.getObjectId());
        return query;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title set after super marks this as a new query rather than an edit.
        shell.setText("New query");
    }
}
