package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

/**
 * The undo and redo stacks of the fields a move action moved. A new move clears what could be
 * redone; undoing a move makes it redoable, and redoing it makes it undoable again.
 */
public class MoveHistory {

    private final Deque<ModelField> undo = new ArrayDeque<>();
    private final Deque<ModelField> redo = new ArrayDeque<>();

    public void push(ModelField field) {
        undo.push(field);
        // A new move makes the old redo entries unreachable, so they are dropped.
        redo.clear();
    }

    public Optional<ModelField> popUndo() {
        // With nothing to undo, an empty Optional is returned and both stacks stay as they are.
        ModelField field = undo.poll();
        if (field != null) {
            redo.push(field);
        }
        return Optional.ofNullable(field);
    }

    public Optional<ModelField> popRedo() {
        ModelField field = redo.poll();
        if (field != null) {
            undo.push(field);
        }
        return Optional.ofNullable(field);
    }
}
