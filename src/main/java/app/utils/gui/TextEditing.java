package app.utils.gui;

import org.eclipse.swt.custom.StyledText;

/** Undo and redo on a StyledText through its {@link TextUndoHistory}. */
public final class TextEditing {

    private TextEditing() {
    }

    public static void undo(StyledText text) {
        // A disposed widget is skipped, so after its editor closes the call does nothing.
        if (!text.isDisposed()) {
            TextUndoHistory.forText(text).undo();
        }
    }

    public static void redo(StyledText text) {
        if (!text.isDisposed()) {
            TextUndoHistory.forText(text).redo();
        }
    }
}
