/*
 * Names the fields of a saved query; each constant carries the key string used for it, for example
 * ALLOW_DISK_USE maps to "allowDiskUse".
 */
package t3.utils.collectionview;

public enum QueryFieldKey
{
    QUERY("query"),
    PROJECTION("projection"),
    SORT("sort"),
    LIMIT("limit"),
    SKIP("skip"),
    NAME("name"),
    TIMESTAMP("timestamp"),
    ALLOW_DISK_USE("allowDiskUse"),
    COLLATION("collation");

    private final String fieldValue;

    QueryFieldKey(String fieldValue)
    {
        this.fieldValue = fieldValue;
    }

    public String getFieldValue()
    {
        return this.fieldValue;
    }
}
