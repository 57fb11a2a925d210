package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

import t3.utils.editor.code.CodeEditor;
import t3.utils.editor.text.Debouncer;
import t3.utils.shell.parse.ShellParser;
import t3.utils.shell.parse.ShellToken;

/**
 * Marks the statements of the last parse that Query Assist would run as queries of its own (with
 * paged results), with a green underline, while it is started and attached to an editor.
 */
class ProposalsTracker {

    private final Debouncer debouncer;
    private final Supplier<IRegion> region;
    private final Function<ShellToken, Boolean> allowed;
    private CodeEditor editor;
    /**
     * Starts as true, so attaching an editor marks at once without a start call.
     */
    private boolean started = true;
    private final List<ShellToken> proposals = new ArrayList<>();
    private boolean marked;

    ProposalsTracker(Debouncer debouncer, Supplier<IRegion> region, Function<ShellToken, Boolean> allowed) {
        this.debouncer = debouncer;
        this.region = region;
        this.allowed = allowed;
    }

    void attach(CodeEditor editor) {
        this.editor = editor;
        update();
    }

    void detach() {
        clearMarks();
        // Marks are cleared first because clearing needs the editor.
        this.editor = null;
    }

    void start() {
        started = true;
        update();
    }

    void stop() {
        started = false;
        clearMarks();
        proposals.clear();
    }

    /** The statements that would run as queries, from the last parse. */
    List<ShellToken> getProposals() {
        // A copy, so callers cannot change the tracked list.
        return new ArrayList<>(proposals);
    }

    void update() {
        if (editor == null || editor.isDisposed()) {
            return;
        }
        // Old marks and proposals go first, even when stopped or unparsed, so stale underlines
        // never stay.
        clearMarks();
        proposals.clear();
        Object result = debouncer.getLastValue();
        // Anything but a ShellParser as the last debounced value leaves no proposals.
        if (!started || !(result instanceof ShellParser)) {
            return;
        }
        for (ShellToken statement : ((ShellParser) result).getStatements()) {
            // A null from the filter counts as not allowed.
            if (Boolean.TRUE.equals(allowed.apply(statement))) {
                proposals.add(statement);
            }
        }
        StyledText text = editor.getStyledText();
        IRegion r = region.get();
        // Statement offsets are relative to the region; with the region at 100, a statement at
        // 5..20 is underlined from 105 for 15 characters. No region means offsets are from the
        // document start.
        int base = r == null ? 0 : r.getOffset();
        for (ShellToken statement : proposals) {
            int start = base + statement.getStartOffset();
            // Clipped at the text's end: with 50 characters and start 45, a 15-character statement
            // gets length 5; a start past the end gives length at most 0 and is skipped.
            int length = Math.min(statement.getEndOffset() - statement.getStartOffset(), text.getCharCount() - start);
            if (start < 0 || length <= 0) {
                continue;
            }
            // Existing styles are cloned and set again with the underline, so their colours stay;
            // a plain underlined range is added only where the statement had no styles at all.
            for (StyleRange existing : text.getStyleRanges(start, length)) {
                mark(text, (StyleRange) existing.clone());
            }
            StyleRange style = new StyleRange();
            style.start = start;
            style.length = length;
            if (text.getStyleRanges(start, length).length == 0) {
                mark(text, style);
            }
            // Tells clearMarks there are underlines to remove.
            marked = true;
        }
    }

    private static void mark(StyledText text, StyleRange style) {
        style.underline = true;
        style.underlineStyle = SWT.UNDERLINE_SINGLE;
        style.underlineColor = text.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
        text.setStyleRange(style);
    }

    private void clearMarks() {
        if (marked && editor != null && !editor.isDisposed()) {
            // Has the viewer rebuild its own styles, which drops the underlines; skipped when
            // nothing was marked to avoid a needless redraw.
            editor.getViewer().invalidateTextPresentation();
        }
        marked = false;
    }
}
