package t3.eldanex.gui.mapping;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * A double click in the schema view edits the field (its column, or an array's relationship).
 */
class RelationTreeListener implements IDoubleClickListener {

    private final QueryMappingEditor editor;

    RelationTreeListener(QueryMappingEditor editor) {
        this.editor = editor;
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        // The actions are computed from the current selection, so a double click edits only when
        // exactly one column or array is selected.
        Map<ActionKind, List<RelationTree.Entry>> allowed = editor.relationTree.getAllowedActions();
        if (allowed.containsKey(ActionKind.EDIT)) {
            // The action is built with EDIT alone, so only that edit can run from here.
            FieldActionListener action = new FieldActionListener(editor, List.of(ActionKind.EDIT));
            editor.runGuarded(() -> action.perform(ActionKind.EDIT, allowed.get(ActionKind.EDIT)));
        }
    }
}
