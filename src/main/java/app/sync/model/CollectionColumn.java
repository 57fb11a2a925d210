/*
 * Names the three text columns of the collection table, mapping each constant to its SQL column
 * name. CREATE_TABLE_SQL builds that table from the same three names.
 */
package app.sync.model;

public enum CollectionColumn {
    collectionName("collection_name", String.class),
    collectionId("collection_id", String.class),
    collectionSummaryId("collection_summary_id", String.class);

    private final String name;
    private Class javaClassType;

    CollectionColumn(String name, Class javaClassType){
        this.name = name;
        this.javaClassType = javaClassType;
    }
    public String getColumnName(){
        return this.name;
    }
    /**
     * All three columns are TEXT, matching the String type each constant records; $table_name must
     * be replaced by the caller.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (" +
            "collection_name TEXT, " +
            "collection_id TEXT, " +
            "collection_summary_id TEXT)";
}
