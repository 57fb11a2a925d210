/*
 * Builds a single SQL code editor for an SQL bookmark and turns its text into a new
 * SqlBookmarkEntry. The constructor captures the bookmark's normalized text, id and folder id
 * before building the label and editor. createBookmark uses the editor text, or the captured text
 * when the editor is blank, then stamps the captured id and folder id and normalizes the result.
 * No syntax check happens here, so the dialog shows no content error for SQL.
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
import app.eldanex.gui.sqltab.SqlBookmarkEntry;
import app.resource.ResourceType;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.swt.GridDataBuilder;

public class SqlEditor implements BookmarkEditor {
    private CodeEditor editor;
    private final String initialText;

    private final UUID id;
    private final UUID folderId;

    public SqlEditor(Composite dialogArea, SqlBookmarkEntry sqlBookmark) {
        // Normalized once; it seeds the editor and is the blank-editor fallback.
        this.initialText = TextUtils.normalizeText(sqlBookmark.toString());
        this.id = sqlBookmark.getId();
        this.folderId = sqlBookmark.getFolderId();
        createEditor(dialogArea);
    }

    private void createEditor(Composite parent) {
        Label sqlLabel = new Label(parent, SWT.NONE);
        // Both the label and the editor span the dialog's two grid columns.
        sqlLabel.setLayoutData(GridDataBuilder.newData()
                .alignment(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .grab(false, false)
                .build());

        sqlLabel.setText("SQL Query");

        // SQL format, unlike the JSON-style format the other editors use; the border is omitted on
        // macOS.
        editor = new CodeEditor(parent, OperatingSystem.isMac() ? SWT.NONE : SWT.BORDER, CodeFormat.SQL, 4);

        editor.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, GridData.FILL)
                .span(2, 1)
                .grab(true, true)
                .build());

        editor.setText(initialText);
    }

    private String getEditorText() {
        String text = editor.getText();
        // Whitespace-only text also counts as blank, so clearing the editor keeps the original
        // SQL.
        if (StringUtils.isBlank(text)) {
            text = initialText;
        }

        return text;
    }

    @Override
    public Bookmark createBookmark() {
        // The timestamp is taken when the bookmark is built, not copied from the original.
        SqlBookmarkEntry newBookmark = new SqlBookmarkEntry(getEditorText(), Instant.now());
        newBookmark.setId(this.id);
        newBookmark.setFolderId(this.folderId);
        // normalize runs after the id and folder id are set, so it sees the final values.
        newBookmark.normalize();

        return newBookmark;
    }

    @Override
    public ResourceType getBookmarkType() {
        return ResourceType.SQL_QUERY;
    }
}
