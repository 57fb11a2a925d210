package app.utils.gui;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.custom.StyledText;

/**
 * Undo and redo stacks of a StyledText's edits, recorded from the moment the history is first
 * asked for (one history per widget).
 */
public final class TextUndoHistory {

    /**
     * The class name serves as the widget data key, so each widget holds at most one history.
     */
    private static final String KEY = TextUndoHistory.class.getName();
    /**
     * Beyond 500 edits the oldest ones are dropped and can no longer be undone.
     */
    private static final int LIMIT = 500;

    /** One edit: the text at start (of the new length) replaced the old text. */
    private static final class Edit {
        final int start;
        final String oldText;
        final String newText;

        Edit(int start, String oldText, String newText) {
            this.start = start;
            this.oldText = oldText;
            this.newText = newText;
        }
    }

    private final StyledText text;
    private final Deque<Edit> undo = new ArrayDeque<>();
    private final Deque<Edit> redo = new ArrayDeque<>();
    /**
     * True while undo or redo edits the widget, so those edits are not recorded as new ones.
     */
    private boolean replaying;

    private TextUndoHistory(StyledText text) {
        this.text = text;
        text.addExtendedModifyListener(e -> {
            if (replaying) {
                return;
            }
            // The widget already holds the new text, so it is read back from start over the
            // event's length.
            String inserted = text.getTextRange(e.start, e.length);
            // For example, typing "ab" over a selected "x" at 3 records (3, "x", "ab"); undo
            // replaces 3..5 with "x" and leaves the caret at 4.
            undo.push(new Edit(e.start, e.replacedText, inserted));
            if (undo.size() > LIMIT) {
                undo.removeLast();
            }
            // A new edit ends the redo chain.
            redo.clear();
        });
    }

    /** The widget's history, started on first use. */
    public static TextUndoHistory forText(StyledText text) {
        Object history = text.getData(KEY);
        // Reuses the stored history; a new one records only the edits from now on.
        if (history instanceof TextUndoHistory) {
            return (TextUndoHistory) history;
        }
        TextUndoHistory created = new TextUndoHistory(text);
        text.setData(KEY, created);
        return created;
    }

    public boolean isUndoStackEmpty() {
        return undo.isEmpty();
    }

    public boolean isRedoStackEmpty() {
        return redo.isEmpty();
    }

    /** Reverts the last edit; false when there is none. */
    public boolean undo() {
        if (undo.isEmpty()) {
            return false;
        }
        Edit edit = undo.pop();
        replay(edit.start, edit.newText.length(), edit.oldText);
        redo.push(edit);
        return true;
    }

    /** Repeats the last undone edit; false when there is none. */
    public boolean redo() {
        if (redo.isEmpty()) {
            return false;
        }
        Edit edit = redo.pop();
        replay(edit.start, edit.oldText.length(), edit.newText);
        undo.push(edit);
        return true;
    }

    private void replay(int start, int length, String replacement) {
        replaying = true;
        try {
            text.replaceTextRange(start, length, replacement);
            // The caret goes after the replacement and is scrolled into view.
            text.setCaretOffset(start + replacement.length());
            text.showSelection();
        } finally {
            replaying = false;
        }
    }
}
