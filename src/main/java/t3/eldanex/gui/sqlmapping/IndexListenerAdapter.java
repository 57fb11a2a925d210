/*
 * Implements FieldTreeEditorHost for a ColumnSortAdapter; both callbacks have empty bodies, so
 * reported item additions and removals change nothing here.
 */
package t3.eldanex.gui.sqlmapping;

import t3.utils.docexport.collection.listeners.FieldTreeEditorHost;

class IndexListenerAdapter implements FieldTreeEditorHost {
    IndexListenerAdapter(ColumnSortAdapter columnBlock) {
        this.owner = columnBlock;
    }

    final ColumnSortAdapter owner;

    @Override
    public void onItemAdded(int i) {}

    @Override
    public void onItemRemoved(int i) {}
}
