/*
 * Static helpers that work on a table view's node tree and its column state. refreshUntilStable
 * keeps registering the root's child columns in a state object until a pass finds none new.
 * resetState clears a node's state and refreshes it. collectNestedViews walks breadth-first from a
 * root, collecting the columns of nested object, array and per-cell views that contain data
 * columns.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import t3.utils.docsview.tableview.CellContext;
import t3.utils.docsview.tableview.ColumnDefinition;
import t3.utils.docsview.tableview.DocsViewNode;
import t3.utils.docsview.tableview.SortColumn;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Utility class for view-state related analysis.
 *
 */
public final class TableViewStates {
    private TableViewStates() {}

    public static DocsViewNode refreshUntilStable(DocsViewNode root) {
        DocsViewNode rNode = root;
        DocsTableViewState state = rNode.getNode().getState();
        // A node without state gets a fresh one, which is then attached through withState on every
        // pass.
        if (state == null) state = new DocsTableViewState();
        boolean anyChanges;
        // The loop ends after a pass in which every child column was already registered. For
        // example, if the first pass adds three new columns, a second pass runs and stops once it
        // finds all three present.
        do {
            anyChanges = false;
            rNode = rNode.withState(state);
            for(ColumnDefinition cDef : rNode.getChildren()) {
                anyChanges |= !state.containsColumn(rNode, cDef);
                state.registerColumn(rNode, cDef, true);
            }
        } while(anyChanges);
        return rNode;
    }

    public static DocsViewNode resetState(DocsViewNode root) {
        // Expects the node to already have a state: unlike refreshUntilStable, a null state is not
        // replaced here.
        root.getNode().getState().clear();
        return root.refresh();
    }

    public static List collectNestedViews(DocsViewNode root) {
        List nested = new ArrayList<>();
        Deque<DocsViewNode> stack = new LinkedList<>();
        // The deque is used as a FIFO queue, taking nodes from the front and adding them at the
        // back, so nested levels are visited breadth-first.
        stack.add(root);
        while(!stack.isEmpty()) {
            DocsViewNode r = stack.removeFirst();
            for(ColumnDefinition col : r.getChildren()) {
                DocsViewNode newNode = r.withColumnType(col, FieldType.OBJECT);
                // Getting the same node back means the retyping changed nothing, so there is no
                // new view to descend into.
                if(newNode == r) continue;
                // Object views are collected and queued only if they contain a Data column. The
                // array pass below also accepts ArrayValue columns.
                if(newNode.getChildren().stream().anyMatch(childCol -> childCol.getSortColumn() == SortColumn.Data)) {
                    nested.addAll(newNode.getChildren());
                    stack.add(newNode);
                }
            }
            for(ColumnDefinition col : r.getChildren()) {
                DocsViewNode newNode = r.withColumnType(col, FieldType.ARRAY);
                if(newNode == r) continue;
                if(newNode.getChildren().stream().anyMatch(childCol -> childCol.getSortColumn() == SortColumn.Data
                        || childCol.getSortColumn() == SortColumn.ArrayValue)) {
                    nested.addAll(newNode.getChildren());
                    stack.add(newNode);
                }
            }
            // The third pass tries every column against every cell and descends into each field
            // actually present, so the work grows as columns times cells per node.
            for(ColumnDefinition col : r.getChildren()) {
                for(CellContext cc : r.getChildrenByKey()) {
                    DocumentField df = col.findField(cc).orElse(null);
                    if(df == null) continue;
                    DocsViewNode newNode = r.navigateTo(df);
                    if(newNode == r) continue;
                    if(newNode.getChildren().stream().anyMatch(childCol ->
                            childCol.getSortColumn() == SortColumn.Data
                            || childCol.getSortColumn() == SortColumn.ArrayValue)) {
                        nested.addAll(newNode.getChildren());
                        stack.add(newNode);
                    }
                }
            }
        }
        return nested;
    }
}
