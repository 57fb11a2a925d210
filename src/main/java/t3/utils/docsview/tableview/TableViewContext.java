package t3.utils.docsview.tableview;

import java.util.List;

import t3.utils.swt.SortState;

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

    SortState getSortState();

    void setSortState(SortState sortState);
}
