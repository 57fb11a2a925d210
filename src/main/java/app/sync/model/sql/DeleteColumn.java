/*
 * Maps the columns of the delete table to SQL names and Java types; unlike UpdateColumn it has no
 * document_id_typed column.
 */
package app.sync.model.sql;

public enum DeleteColumn {
    actionId("action_id", Long.class),
    documentId("document_id",byte[].class),
    time("time", String.class),
    dataType("data_type", Integer.class),
    data("data", byte[].class),
    ;
    private final String name;
    private Class javaClassType;

    DeleteColumn(String name, Class javaClassType){
        this.name = name;
        this.javaClassType = javaClassType;
    }
    public String getColumnName(){
        return this.name;
    }
}
