package t3.eldanex.gui.schema.dialog.lookup;

import app.utils.connman.Connection2;
import t3.eldanex.gui.schema.ReschemaSource;
import t3.utils.document.SchemaDocument;

/**
 * A collection dropped on a Reschema unit's source: it becomes the new source, or it is merged
 * into the source through a $lookup stage.
 */
public class LookupCollectionDialog extends LookupSourceDialog {
    private final String droppedCollection;

    public LookupCollectionDialog(SchemaDocument source, ReschemaSource model, Connection2 connection, String databaseName,
            String collectionName, Connection2 droppedConnection, String droppedDatabase, String droppedCollection) {
        super(source, model, droppedConnection, droppedDatabase, collectionName);
        this.droppedCollection = droppedCollection;
        setWindowTitle("Change or merge source: " + droppedDatabase + "." + droppedCollection);
    }

    @Override
    protected String initialCollection() {
        return droppedCollection;
    }
}
