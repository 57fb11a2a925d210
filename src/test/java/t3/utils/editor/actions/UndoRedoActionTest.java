package t3.utils.editor.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.gui.TextUndoHistory;

class UndoRedoActionTest {

    private Display display;
    private Shell shell;

    @BeforeEach
    void open() {
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterEach
    void close() {
        // Only the shell is disposed; the default Display is shared.
        shell.dispose();
    }

    @Test
    void undoRevertsEditsAndRedoReappliesThem() {
        StyledText text = new StyledText(shell, SWT.MULTI);
        // History is attached before the first edit, so both setText and append are recorded.
        TextUndoHistory.forText(text);
        text.setText("find");
        text.append("({a: 1})");

        // Each undo reverts one edit: first the append, then the setText.
        new UndoAction(text).execute();
        assertEquals("find", text.getText());
        new UndoAction(text).execute();
        assertEquals("", text.getText());

        // Redo reapplies only the most recently undone edit, the setText.
        new RedoAction(text).execute();
        assertEquals("find", text.getText());

        // A new edit drops what could still be redone.
        text.append("One");
        // The append dropped the redo of "({a: 1})", so redo changes nothing and "find" + "One"
        // stays.
        new RedoAction(text).execute();
        assertEquals("findOne", text.getText());
    }
}
