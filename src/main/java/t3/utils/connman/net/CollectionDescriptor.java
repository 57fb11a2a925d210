package t3.utils.connman.net;

import java.util.UUID;

import org.bson.BsonDocument;

/**
 * May not be thread safe.
 */
public class CollectionDescriptor
{
    /**
     * Public mutable fields with no setters. Each one stays null until a caller assigns it.
     */
    public String name;

    public UUID uuid;

    public BsonDocument options;

    public CollectionType type;
}
