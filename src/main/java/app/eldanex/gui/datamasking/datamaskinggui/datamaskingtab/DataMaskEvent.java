package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

/**
 * Tells a masking unit the database, collection and connection of the data it masks.
 */
public class DataMaskEvent {

    final String database;
    final String collection;
    /**
     * May be null; post stores it as given and toMap then writes null.
     */
    final UUID connectionId;

    public DataMaskEvent(String database, String collection, UUID connectionId) {
        this.database = database;
        this.collection = collection;
        this.connectionId = connectionId;
    }
}
