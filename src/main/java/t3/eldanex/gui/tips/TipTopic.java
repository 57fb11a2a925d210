/*
 * Enumerates the tip topics, each constant pairing a short title with a longer description, both
 * fixed at construction and read back through two getters. TipRegistry keys its event lookup and
 * its topic sets by these constants, and the order of each set, not the declaration order here,
 * decides the order in which topics come out of it.
 */
package t3.eldanex.gui.tips;

/**
 * Defines the features associated with progress milestones.
 */
public enum TipTopic {

    /**
     * Each constant passes the title first and the description second to the constructor below;
     * swapping them would swap what getTitle and getDescription return.
     */
    MAKE_CONNECTION (
            "Establish a connection",
            "Connect to a MongoDB server."),
    /**
     * No event or milestone in TipRegistry's lookup maps to this constant, unlike every other
     * topic.
     */
    MULTI_CONNECTION (
            "Work across multiple connections at once",
            "Be connected to multiple MongoDB servers at the same time."),
    VQB_EXEC (
            "Build a drag-&-drop query",
            "Build a query by dragging and dropping fields into Visual Query Builder from the Collection tab or from IntelliShell."),
    AGG_EXEC (
            "Finetune an Aggregate query",
            "Breakdown your aggregations into stages, viewing the input and output of each, while easily rearranging or commenting stages in or out for peak performance. "),
    AI_HELPER(
            "Querying MongoDB using natural language",
            "Use the AI Helper in IntelliShell to write a query using natural language."),
    SQL_EXEC (
            "Query MongoDB using SQL",
            "Query a MongoDB database using SQL syntax with the SQL Query tool. "),
    QUERY_CODE_EXEC (
            "Translate a query into driver code",
            "Use the Query Code tool to translate your query into one of five driver code languages from any of our query writing tools. "),
    /**
     * This title and several descriptions end with a space, and the getters return the text
     * exactly as written.
     */
    COPY_ITEM (
            "Copy & paste an item between connections ",
            "Move collections or entire databases between servers, including indexes, by right-clicking the dataset in the connection tree. "),
    SEARCH_IN (
            "Try Search In",
            "Perform wide-ranging searches on the values stored in a collection, database, or server by right-clicking the node in the connection tree. "),
    EXPORT_DATA (
            "Export some data",
            "Export a collection or the results of a query to one of five data formats."),
    SAVE_QUERY (
            "Save a query",
            "Save a query in DataDesk so that you can work through your routine faster. "),
    QUERY_EXPLAIN (
            "View your query's explain plan",
            "View the explain plan of your query with execution stats at each stage to gain performance insights."),
    BULK_UPDATE (
            "Make a bulk update to your data",
            "Right-click a field, select Field, then Edit Value/Type to make an edit. Use the drop-down list to make bulk edits to your data. "),
    INLINE_DOC_EDIT (
            "Edit a document in-line",
            "Double-click a field from the Collection tab's Table View to edit a value. "),
    COLOR_CONNECTION (
            "Colour code a connection, database or collection",
            "Right-click a connection, database or collection to assign it a colour and ensure you always know when you're working with multiple items."),
    SCHEMA_EXPLORER (
            "Explore your Schema",
            "Execute Schema Explorer at least once. ");

    /**
     * Both fields are final and set once per constant, so every topic's text stays fixed while the
     * program runs.
     */
    private final String title;
    private final String description;

    TipTopic(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

}
