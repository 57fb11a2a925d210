package t3.utils.jsoneditor;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;

/**
 * The text editor of the JSON editor dialog: a JSON code editor that knows whether its text
 * differs from the text it was given, with undo and a find/replace prompt.
 */
public class JsonTextEditor extends CodeEditor {

    /** The text as given; the editor is dirty while its text differs from it. */
    private String cleanText = "";
    private String lastFind = "";

    public JsonTextEditor(Composite parent) {
        super(parent, SWT.BORDER, CodeFormat.JAVA_JSON, CodeEditor.LINE_NUMBERS);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Stored as read back from the editor, so isDirty compares the editor's text with itself.
        cleanText = getText();
    }

    public boolean isDirty() {
        return !getText().equals(cleanText);
    }

    public void addContentModifyListener(ModifyListener listener) {
        addModifyListener(listener);
    }

    public void addTextKeyListener(KeyListener listener) {
        getStyledText().addKeyListener(listener);
    }

    public void undo() {
        // Does nothing when there is no edit to undo. Redo below works the same way.
        if (getTextViewer().canDoOperation(ITextOperationTarget.UNDO)) {
            getTextViewer().doOperation(ITextOperationTarget.UNDO);
        }
    }

    public void redo() {
        if (getTextViewer().canDoOperation(ITextOperationTarget.REDO)) {
            getTextViewer().doOperation(ITextOperationTarget.REDO);
        }
    }

    /**
     * Asks for the text to find (and, in replace mode, its replacement); find selects the next
     * match after the caret, replace replaces every match.
     */
    public void openFindReplace(boolean find, boolean replace) {
        InputDialog findDialog = new InputDialog(getShell(), replace ? "Replace" : "Find", "Find:", lastFind, null);
        // Cancel or an empty search ends the prompt, and the previous search text is kept.
        if (findDialog.open() != Window.OK || findDialog.getValue().isEmpty()) {
            return;
        }
        lastFind = findDialog.getValue();
        FindReplaceDocumentAdapter adapter = new FindReplaceDocumentAdapter(getDocument());
        try {
            if (replace) {
                InputDialog withDialog = new InputDialog(getShell(), "Replace", "Replace with:", "", null);
                // Cancelling the replacement changes nothing, but the search text is still
                // remembered.
                if (withDialog.open() != Window.OK) {
                    return;
                }
                int offset = 0;
                IRegion match;
                // Plain text search, forward and case-sensitive, not whole-word, starting from the
                // document's start.
                while ((match = adapter.find(offset, lastFind, true, true, false, false)) != null) {
                    adapter.replace(withDialog.getValue(), false);
                    // Resumes after the inserted text, so a replacement holding the search text is
                    // not matched again. "a" to "aa" in "a b" gives "aa b" and stops.
                    offset = match.getOffset() + withDialog.getValue().length();
                }
                return;
            }
            int caret = getStyledText().getCaretOffset();
            // Searches from the caret and then wraps to the start. No match anywhere beeps.
            IRegion match = adapter.find(caret, lastFind, true, true, false, false);
            if (match == null) {
                match = adapter.find(0, lastFind, true, true, false, false);
            }
            if (match == null) {
                getDisplay().beep();
            } else {
                setSelection(match.getOffset(), match.getOffset() + match.getLength());
            }
        } catch (BadLocationException e) {
            // A bad offset is only logged.
            Logger.warn(e, "Find failed");
        }
    }
}
