package t3.utils.text.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

import t3.utils.editor.code.CodeEditor;
import t3.utils.editor.text.Debouncer;
import t3.utils.parsing.diagnostics.ParseResult;
import t3.utils.parsing.diagnostics.SyntaxError;

/**
 * Follows the syntax errors of an editor's text: after each reparse of the debouncer it counts
 * the errors of the result and, while an editor is attached, underlines them in it. Error
 * positions are relative to the parsed region, whose start the region supplier gives.
 */
public class ErrorTracker {

    private final Debouncer debouncer;
    private final Supplier<IRegion> region;
    private CodeEditor editor;
    private List<StyleRange> marks = new ArrayList<>();

    public ErrorTracker(Debouncer debouncer, Supplier<IRegion> region) {
        this.debouncer = debouncer;
        this.region = region;
        // Every reparse refreshes the count and the underlines.
        debouncer.addListener(this::update);
    }

    /** The number of errors in the last parse. */
    public int getErrorCount() {
        // Counts every entry of the list, including those that update skips for not being a
        // SyntaxError.
        return getErrors().size();
    }

    public void attach(CodeEditor editor) {
        this.editor = editor;
        update();
    }

    public void detach() {
        clearMarks();
        this.editor = null;
    }

    /**
     * Anything but a ParseResult with an error list counts as no errors, including when nothing
     * has been parsed yet.
     */
    private List getErrors() {
        Object result = debouncer.getLastValue();
        return result instanceof ParseResult && ((ParseResult) result).getErrors() != null
                ? ((ParseResult) result).getErrors() : new ArrayList();
    }

    private void update() {
        // Without a live editor, only the count is kept.
        if (editor == null || editor.isDisposed()) {
            return;
        }
        // Old underlines go first, so fixed errors disappear.
        clearMarks();
        StyledText text = editor.getStyledText();
        IRegion r = region.get();
        int base = r == null ? 0 : r.getOffset();
        // Clamped because getLineAtOffset rejects offsets past the end of the text.
        int baseLine = text.getLineAtOffset(Math.min(base, text.getCharCount()));
        List<StyleRange> added = new ArrayList<>();
        for (Object o : getErrors()) {
            if (!(o instanceof SyntaxError)) {
                continue;
            }
            SyntaxError error = (SyntaxError) o;
            int line = baseLine + error.getLine();
            if (line < 0 || line >= text.getLineCount()) {
                continue;
            }
            // On the region's first line, the column counts from the region start rather than the
            // line start. A line at 100, a region at 110 and column 3 give 113.
            int start = text.getOffsetAtLine(line) + error.getColumn() + (error.getLine() == 0 ? base - text.getOffsetAtLine(baseLine) : 0);
            // At least one character, so zero-length errors stay visible, and never longer than
            // the rest of the text.
            int length = Math.max(1, Math.min(error.getLength(), text.getCharCount() - start));
            if (start < 0 || start >= text.getCharCount()) {
                continue;
            }
            // The highlighting already there is kept; only the underline is added to it.
            StyleRange[] existing = text.getStyleRanges(start, length);
            StyleRange mark = new StyleRange();
            mark.start = start;
            mark.length = length;
            underline(text, mark);
            // Setting the mark replaced the styles under it; reapplying underlined copies of them
            // brings back their colours.
            for (StyleRange style : existing) {
                underline(text, (StyleRange) style.clone());
            }
            added.add(mark);
        }
        // Kept only to tell clearMarks whether there is anything to remove.
        marks = added;
    }

    private static void underline(StyledText text, StyleRange style) {
        style.underline = true;
        style.underlineStyle = SWT.UNDERLINE_ERROR;
        style.underlineColor = text.getDisplay().getSystemColor(SWT.COLOR_RED);
        text.setStyleRange(style);
    }

    /** Removes the underlines by having the viewer paint its highlighting again. */
    private void clearMarks() {
        if (editor != null && !editor.isDisposed() && !marks.isEmpty()) {
            editor.getViewer().invalidateTextPresentation();
        }
        marks.clear();
    }
}
