package t3.utils.docsview.tableview;

import java.util.List;

/**
 * Context of a table view: its node, columns and sort state.
 */
public interface TableViewContext {
	DocsViewNode getContext();

    /**
     * Raw list, so element types are not checked here.
     */
    void setColumns(List columns);

    List getColumns();

    DataSourceSelection getSortState();

    void setSortState(DataSourceSelection sortState);

    /** Drops the state this view keeps for its node (before the view is destroyed). */
    void clearState();
}
