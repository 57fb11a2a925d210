package t3.eldanex.gui.schema;

import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

import t3.eldanex.gui.fieldtree.SchemaNode;

/**
 * Dragging target fields (not roots) to move them; the text carried is their paths.
 */
class FieldDragListener extends DragSourceAdapter {
    final ReschemaEditor editor;

    FieldDragListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // Cancelled in read-only mode, with nothing selected, or when any selected element is not
        // a SchemaNode, such as a root.
        event.doit = !editor.readOnly && !editor.selectedFields().isEmpty()
            && editor.selectedFields().stream().allMatch(f -> f instanceof SchemaNode);
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // One path per line, e.g. two fields give "a.b\nc".
        event.data = ((java.util.List<?>) editor.selectedFields()).stream()
            .map(f -> ((SchemaNode) f).getPath()).collect(Collectors.joining("\n"));
    }
}
