package t3.eldanex.gui.schema;

import java.util.UUID;

/**
 * A reschema source that is a collection read as it is.
 */
public class SourceRef extends ReschemaSource {

    public SourceRef(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }
}
