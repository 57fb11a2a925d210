package t3.utils.connman.net;

/**
 * The type of the collection
 */
public enum CollectionType
{
    COLLECTION,
    TIMESERIES,
    VIEW,
    CLUSTERED_COLLECTION,
    /**
     * Catch-all for collection kinds not named above.
     */
    OTHER
}
