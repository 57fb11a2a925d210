/*
 * Names the kinds of query and gives each a key prefix: DEFAULT has none, and the others use their
 * name plus a colon, such as "EXPORT:".
 */
package app.utils.docsview;

public enum QueryType {

    DEFAULT( "" ), INTELLISHELL, MAP_REDUCE, AGGREGATION, SQL_QUERY, EXPORT;

    private String prefix;

    private QueryType(String p) {
        prefix = p;
    }

    private QueryType() {
        this.prefix = toString( ) + ":";
    }

    public String getPrefix() {
        return prefix;
    }

}
