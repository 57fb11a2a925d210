/*
 * Builds the aggregation-query editing area inside a two-column dialog grid and turns the edited
 * text into a new AggregationBookmark. The constructor captures the bookmark's normalized text, id
 * and folder id before it creates any widgets. createBookmark reads the editor and falls back to
 * that captured text when the editor is blank. It then runs AggregationValidator and stamps the
 * result with the captured id and folder id, so the new object stands for the bookmark being
 * edited.
 */
package t3.utils.bookmarks.editor;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.AggregationBookmark;
import t3.eldanex.gui.aggregation.pipeline.AggregationValidator;
import t3.eldanex.gui.bookmarks.Bookmark;
import app.resource.ResourceType;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.swt.GridDataBuilder;

public class AggregationEditor implements BookmarkEditor {
    private CodeEditor editor;
    private final String initialText;
    private final UUID id;
    private final UUID folderId;
    public AggregationEditor(Composite dialogArea, AggregationBookmark bookmark) {
        // Normalized once here; the same string seeds the editor and is the fallback whenever the
        // editor is left blank.
        this.initialText = TextUtils.normalizeText(bookmark.toString());
        this.id = bookmark.getId();
        this.folderId = bookmark.getFolderId();
        createEditor(dialogArea);
    }

    private void createEditor(Composite parent) {
        Label aggLabel = new Label(parent, SWT.NONE);
        // Spans both grid columns, so the label takes a full row above the editor.
        aggLabel.setLayoutData(GridDataBuilder.newData()
                .alignment(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .grab(false, false)
                .build());

        aggLabel.setText("Aggregation Query");

        // A border is added on every platform except macOS.
        editor = new CodeEditor(parent, OperatingSystem.isMac() ? SWT.NONE : SWT.BORDER, CodeFormat.JAVA_JSON, 4);

        editor.setLayoutData(GridDataBuilder.newData()
                .alignment(GridData.FILL, GridData.FILL)
                .span(2, 1)
                .grab(true, true)
                .build());

        editor.setText(initialText);
    }

    private String getEditorText() {
        String text = editor.getText();
        // isBlank also matches whitespace-only text, so clearing the editor saves the original
        // query rather than an empty one.
        if (StringUtils.isBlank(text)) {
            Logger.debug("Aggregation text is empty, using initial value to bookmark");
            text = initialText;
        }

        return text;
    }

    @Override
    public Bookmark createBookmark() throws Exception {
        String text = getEditorText();
        // Any exception from the validator propagates out of createBookmark before a bookmark is
        // built.
        validate(text);
        AggregationBookmark newBookmark = new AggregationBookmark(text, Instant.now());
        // The copied id and folder id keep the new object tied to the edited bookmark rather than
        // a fresh entry.
        newBookmark.setId(id);
        newBookmark.setFolderId(folderId);
        newBookmark.normalize();

        return newBookmark;
    }

    private void validate(String text) throws Exception {
        AggregationValidator validator = new AggregationValidator(text);
        validator.validate();
    }

    @Override
    public ResourceType getBookmarkType() {
        return ResourceType.AGGREGATION;
    }
}
