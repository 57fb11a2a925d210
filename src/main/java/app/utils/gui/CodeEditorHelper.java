package app.utils.gui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import t3.utils.editor.code.CodeEditor;

/**
 * Puts formatted code into a code editor by replacing only the part that differs from the current
 * text, so the caret, the scroll position and the undo history stay meaningful.
 */
public class CodeEditorHelper {

    /**
     * Replaces the changed middle part of the editor's text with the formatted one. Turns redraw
     * off; the caller turns it back on.
     *
     * @return true when the text was applied; false when there is no formatted text
     */
    public boolean applyFormattedText(final CodeEditor editor, final String formattedCode) throws BadLocationException {
        if (formattedCode == null) {
            return false;
        }
        final IDocument document = editor.getDocument();
        final String current = document.get();
        if (current.equals(formattedCode)) {
            // Equal text returns here before redraw is turned off.
            return true;
        }
        editor.setRedraw(false);
        final int max = Math.min(current.length(), formattedCode.length());
        int prefix = 0;
        while (prefix < max && current.charAt(prefix) == formattedCode.charAt(prefix)) {
            prefix++;
        }
        int suffix = 0;
        // The suffix stops at max - prefix, so prefix and suffix never overlap. For "abc" to
        // "abbc": prefix 2, suffix 1, replacing 0 chars at 2 with "b".
        while (suffix < max - prefix
                && current.charAt(current.length() - 1 - suffix) == formattedCode.charAt(formattedCode.length() - 1 - suffix)) {
            suffix++;
        }
        document.replace(prefix, current.length() - prefix - suffix,
                formattedCode.substring(prefix, formattedCode.length() - suffix));
        return true;
    }
}
