/*
 * Maps each column of the change table to its SQL name and Java type; the change constant maps to
 * the column "data", not "change".
 */
package app.sync.model.mongo;

public enum UpdateColumn {
    actionId("action_id", Long.class),
    documentId("document_id",byte[].class),
    time("time", String.class),
    dataType("data_type", Integer.class),
    change("data", byte[].class),
    documentIdTyped("document_id_typed", byte[].class),
 ;
    /**
     * Column names follow the order of SyncChange.CREATE_TABLE_SQL.
     */
    private final String name;
    private Class javaClassType;

    UpdateColumn(String name, Class javaClassType){
        this.name = name;
        this.javaClassType = javaClassType;
    }
    public String getColumnName(){
        return this.name;
    }
}
