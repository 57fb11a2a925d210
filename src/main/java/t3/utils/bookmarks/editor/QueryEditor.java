/*
 * Builds the editing area for a find-style query bookmark, with a code editor for the filter plus
 * projection, sort, skip and limit fields, and rebuilds a QueryBookmark from them. The constructor
 * creates the sections in grid order and captures the bookmark's id and folder id. A verify
 * listener rejects keystrokes that would make skip or limit a negative or non-integer value.
 * createBookmark validates the JSON parts and the numbers, packs every field plus a timestamp into
 * a BSON Document, and builds the new bookmark from that document's JSON.
 */
package t3.utils.bookmarks.editor;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.bookmarks.Bookmark;
import app.resource.ResourceType;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.code.editor.CodeFormatter;
import t3.utils.collectionview.QueryFieldKey;
import t3.utils.collectionview.QueryBookmark;
import app.utils.gui.ValidatedText;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;

public class QueryEditor implements BookmarkEditor {
    /**
     * Built with the user's indent width; used only to pretty-print the stored filter for display.
     */
    private final CodeFormatter converter;
    private CodeEditor editor;
    /**
     * The normalized, unformatted filter; it is the fallback when the code editor is left blank.
     */
    private final String initialText;
    private ValidatedText projectionField;
    private ValidatedText sortField;
    private ValidatedText skipField;
    private ValidatedText limitField;


    private final UUID id;
    private final UUID folderId;

    public QueryEditor(Composite dialogArea, QueryBookmark editingQuery) {
        int indentWidth = AppSettings.getInstance().getIndentWidth();
        this.initialText = TextUtils.normalizeText(editingQuery.getFilter());
        this.converter = new CodeFormatter(indentWidth);

        // Each section adds its widgets to the shared two-column grid in turn, so this call order
        // is the on-screen order.
        createCodeSection(dialogArea, editingQuery);
        createProjectionSortSection(dialogArea, editingQuery);
        createSkipLimitSection(dialogArea, editingQuery);

        id = editingQuery.getId();
        folderId = editingQuery.getFolderId();
    }

    private void createCodeSection(Composite dialogArea, QueryBookmark editingQuery) {

        // Add query entry field
        Label queryLabel = new Label(dialogArea, SWT.NONE);
        queryLabel.setLayoutData(GridDataBuilder.newData()
                .alignment(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .grab(false, false)
                .build());

        queryLabel.setText("Query code");

        editor = new CodeEditor(dialogArea, OperatingSystem.isMac() ? SWT.NONE : SWT.BORDER, CodeFormat.JAVA_JSON, 4);
        editor.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, GridData.FILL)
                .span(2, 1)
                .grab(true, true)
                .build());

        // When the formatted filter is null or empty, the editor opens with an empty braces
        // template instead.
        editor.setText((Strings.nullToEmpty(converter.format(editingQuery.getFilter())).isEmpty() ?
                "{\n\n\n}" : Strings.nullToEmpty(converter.format(editingQuery.getFilter()))));
    }

    private void createProjectionSortSection(Composite dialogArea, QueryBookmark editingQuery) {
        // Projection field
        Label projectionLabel = new Label(dialogArea, SWT.NONE);
        // The two labels fill one row and the two fields created afterwards fill the next, pairing
        // projection with sort column by column.
        projectionLabel.setLayoutData(GridDataBuilder.newData()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        projectionLabel.setText("Projection");

        // Sort field
        Label sortLabel = new Label(dialogArea, SWT.NONE);
        sortLabel.setLayoutData(GridDataBuilder.newData()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        sortLabel.setText("Sort");

        projectionField = new ValidatedText(dialogArea, editingQuery.getProjection());
        projectionField.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        // An empty projection is shown as {} so the field starts with parseable JSON.
        projectionField.setText(editingQuery.getProjection().isEmpty() ? "{}" : editingQuery.getProjection());

        sortField = new ValidatedText(dialogArea, editingQuery.getSort());
        sortField.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        sortField.setText(editingQuery.getSort().isEmpty() ? "{}" : editingQuery.getSort());
    }

    private void createSkipLimitSection(Composite dialogArea, QueryBookmark editingQuery) {
        // Skip field
        Label skipLabel = new Label(dialogArea, SWT.NONE);
        skipLabel.setLayoutData(GridDataBuilder.newData()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());

        skipLabel.setText("Skip");

        // Limit field
        Label limitLabel = new Label(dialogArea, SWT.NONE);
        limitLabel.setLayoutData(GridDataBuilder.newData()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());

        limitLabel.setText("Limit");

        skipField = new ValidatedText(dialogArea, Integer.toString(editingQuery.getSkip()));
        skipField.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        skipField.setText(Integer.toString(editingQuery.getSkip()));
        // Skip and limit share the same keystroke filter.
        skipField.addVerifyListener(this::verifyNumber);

        limitField = new ValidatedText(dialogArea, Integer.toString(editingQuery.getLimit()));
        limitField.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        limitField.setText(Integer.toString(editingQuery.getLimit()));

        limitField.addVerifyListener(this::verifyNumber);
    }

    /**
     * Checks the text the edit would produce, not the current text. Example: field "12" with "-"
     * typed at position 0 gives "-12", which parses to -12 and is rejected; typing "a" fails
     * parsing and is rejected.
     */
    private void verifyNumber(VerifyEvent e) {
        if (!(e.getSource() instanceof Text)) {
            return;
        }

        String text = ((Text) e.getSource()).getText();
        // Text before the edited range, plus the inserted text, plus the text after it.
        String finalString = text.substring(0, e.start) + e.text + text.substring(e.end);

        //To handle empty values
        if (finalString.isEmpty()) {
            // An empty result is allowed so the user can clear the field before typing a new
            // number.
            return;
        }

        try {
            // Values outside the int range, such as "3000000000", throw here and are rejected too.
            int val = Integer.parseInt(finalString);
            if (val < 0) {
                e.doit = false;
            }
        } catch (NumberFormatException ex) {
            e.doit = false;
        }
    }

    @Override
    public Bookmark createBookmark() throws Exception {

        // Validation runs first, so any parse failure stops the build and propagates to the
        // caller.
        validate();

        // Limit and skip are stored as their field text, not as numbers; the timestamp is epoch
        // milliseconds taken at build time.
        Document document = new Document()
                .append(QueryFieldKey.QUERY.getFieldValue(), getEditorText())
                .append(QueryFieldKey.PROJECTION.getFieldValue(), getFieldText(projectionField))
                .append(QueryFieldKey.SORT.getFieldValue(), getFieldText(sortField))
                .append(QueryFieldKey.LIMIT.getFieldValue(), getFieldText(limitField))
                .append(QueryFieldKey.SKIP.getFieldValue(), getFieldText(skipField))
                .append(QueryFieldKey.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli());

        QueryBookmark newBookmark = new QueryBookmark(document.toJson());
        newBookmark.setId(this.id);
        newBookmark.setFolderId(this.folderId);
        newBookmark.normalize();
        return newBookmark;
    }

    private String getEditorText() {
        String text = editor.getText();
        if (StringUtils.isBlank(text)) {
            // Blank or whitespace-only editor text falls back to the original filter.
            text = initialText;
        }

        return text;
    }

    /**
     * Parses the filter, projection and sort as JSON, then requires limit and skip to be integers
     * of at least 0. A non-integer throws NumberFormatException from parseInt and a negative value
     * throws IllegalStateException; all of these reach the caller as exceptions.
     */
    private void validate() throws InvalidJsonException {
        JsonReader reader = new JsonReader();
        reader.parse(getEditorText(), false);
        reader.parse(getFieldText(projectionField), false);
        reader.parse(getFieldText(sortField), false);

        int limit = Integer.parseInt(getFieldText(limitField));
        if (limit < 0) {
            throw new IllegalStateException("Invalid limit value");
        }

        int skip = Integer.parseInt(getFieldText(skipField));
        if (skip < 0) {
            throw new IllegalStateException("Invalid skip value");
        }
    }

    @Override
    public ResourceType getBookmarkType() {
        return ResourceType.QUERY;
    }
}
