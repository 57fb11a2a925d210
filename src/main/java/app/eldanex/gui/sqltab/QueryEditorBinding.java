/*
 * Pairs a SQL tab with one statement. It keeps the statement's name and builds a page request from
 * the statement.
 */
package app.eldanex.gui.sqltab;

import t3.utils.mongoquery.PageRequest;
import t3.utils.sqlmongo.SqlStatement;

/**
 * Binding of a tab to a specific statement.
 */
class QueryEditorBinding {

    final SqlTab tab;
    private final PageRequest session;
    final String name;

    public QueryEditorBinding(SqlTab e, SqlStatement statement) {
        tab = e;
        name = statement.getName();
        session = statement.newPageRequest();
        // The tab's connection and database are read once, at construction, so later changes on
        // the tab do not reach this request.
        session.setConnection(tab.getConnection());
        session.setDefaultDatabase(tab.getDatabaseName());
    }

    public String getName() {
        return name;
    }

    public PageRequest getSession() {
        return session;
    }
}
