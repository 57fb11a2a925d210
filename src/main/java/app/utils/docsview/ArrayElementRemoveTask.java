package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import app.capture.CaptureFlags;
import app.utils.connman.Connection2;
import app.utils.document.ArrayField;

/**
 * Removes the element at one index of an array field (the element the view shows there).
 */
class ArrayElementRemoveTask extends ReadOnlyGuardedOperation {

    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final Object id;
    final List path;
    final String index;
    final ArrayField array;
    final CaptureFlags flags;

    ArrayElementRemoveTask(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
                           Object id, List path, String index, ArrayField array, CaptureFlags flags) {
        super(owner);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.id = id;
        this.path = path;
        this.index = index;
        this.array = array;
        this.flags = flags;
    }

    @Override
    public void execute() {
        List indexes = new ArrayList<>();
        // The index must be decimal integer text ("3" gives 3); anything else throws
        // NumberFormatException before the server is called.
        indexes.add(Integer.valueOf(Integer.parseInt(index)));
        progress = owner.removeArrayItems(owner.getCollection(connection, databaseName, collectionName), id, array, indexes, connection);
        // A count below 1 means no element was removed; that is reported as a failure instead of
        // passing silently.
        if (progress < 1) {
            throw new IllegalStateException("Could not remove array element " + index);
        }
    }
}
