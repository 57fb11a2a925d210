/*
 * Builds a single code editor for a shell-script bookmark and turns its text into a new
 * ScriptBookmark. The constructor captures the bookmark's normalized text, id and folder id before
 * building the label and editor. createBookmark takes the editor text, or the captured text when
 * the editor is blank, then stamps the captured id and folder id and normalizes the result. No
 * validation is done, so createBookmark never reports a content error.
 */
package t3.utils.bookmarks.editor;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.intellishell.ScriptBookmark;
import app.resource.ResourceType;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.swt.GridDataBuilder;

public class ShellScriptEditor implements BookmarkEditor {
    private CodeEditor editor;
    private final String initialText;
    private final UUID id;
    private final UUID folderId;

    public ShellScriptEditor(Composite dialogArea, ScriptBookmark scriptBookmark) {
        // Normalized once here; it seeds the editor and is the blank-editor fallback.
        this.initialText = TextUtils.normalizeText(scriptBookmark.toString());
        this.id = scriptBookmark.getId();
        this.folderId = scriptBookmark.getFolderId();
        createEditor(dialogArea);
    }

    private void createEditor(Composite parent) {
        Label shellLabel = new Label(parent, SWT.NONE);
        // The label spans both grid columns; the editor's layout data sets no span.
        shellLabel.setLayoutData(GridDataBuilder.newData()
                .alignment(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .build());

        shellLabel.setText("Shell Script");

        // A border is added on every platform except macOS.
        editor = new CodeEditor(parent, OperatingSystem.isMac() ? SWT.NONE : SWT.BORDER, CodeFormat.JAVA_JSON, 4);

        editor.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, true)
                .build());

        editor.setText(initialText);
    }

    private String getEditorText() {
        String text = editor.getText();
        if (StringUtils.isBlank(text)) {
            // Whitespace-only text also counts as blank, so the original script is kept rather
            // than saving an empty one.
            text = initialText;
        }

        return text;
    }

    @Override
    public Bookmark createBookmark() {
        // The timestamp comes from the moment of building, not from the original bookmark.
        ScriptBookmark newBookmark = new ScriptBookmark(getEditorText(), Instant.now());
        newBookmark.setId(this.id);
        newBookmark.setFolderId(this.folderId);

        // normalize runs after the id and folder id are set, so it sees the final values.
        newBookmark.normalize();

        return newBookmark;
    }

    @Override
    public ResourceType getBookmarkType() {
        return ResourceType.SCRIPT;
    }
}
