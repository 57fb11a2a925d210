package app.utils;

import java.util.EnumMap;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import com.mongodb.client.model.Collation;

import t3.utils.codec.json.reader.JsonReader;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.mongoquery.FindQuery;

/**
 * The editors of a find query: filter, projection and sort, with skip, limit and the allow-disk-use
 * option when shown. A button opens the filter in a larger JSON editor.
 */
public class QueryEditorHolder {

    /** The filter editor. */
    final QueryPart editor;
    private final QueryPart projectionEditor;
    private final QueryPart sortEditor;
    private final Composite panel;
    private Spinner skipField;
    private Spinner limitField;
    private Button allowDiskUseButton;
    private int skip;
    private int limit;
    private boolean allowDiskUse;
    private Collation collation;

    /**
     * @param parent the composite the editors are built in
     * @param showSkipAndLimit whether skip and limit get fields
     * @param showOptions whether the allow-disk-use option gets a check box
     * @param onChange run after each change of an editor, or null
     * @param background the background of the panel, or null for the default
     * @param context a completion model or listener handed to the editors, or null
     */
    public QueryEditorHolder(Composite parent, boolean showSkipAndLimit, boolean showOptions, Runnable onChange,
            Color background, Object context) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        panel.setBackground(background);

        editor = new QueryPart(panel, FindQueryPart.QUERY, background, context, onChange);
        projectionEditor = new QueryPart(panel, FindQueryPart.PROJECTION, background, context, onChange);
        sortEditor = new QueryPart(panel, FindQueryPart.SORT, background, context, onChange);

        if (showSkipAndLimit) {
            skipField = createSpinner("Skip", background, onChange);
            limitField = createSpinner("Limit", background, onChange);
        }
        if (showOptions) {
            new Label(panel, SWT.NONE).setBackground(background);
            allowDiskUseButton = new Button(panel, SWT.CHECK);
            allowDiskUseButton.setText("Allow disk use");
            allowDiskUseButton.setBackground(background);
            allowDiskUseButton.addListener(SWT.Selection, e -> {
                allowDiskUse = allowDiskUseButton.getSelection();
                if (onChange != null) {
                    onChange.run();
                }
            });
        }

        new Label(panel, SWT.NONE).setBackground(background);
        Button jsonButton = new Button(panel, SWT.PUSH);
        jsonButton.setText("Edit query in JSON editor...");
        jsonButton.addSelectionListener(new JsonEditorAction(this, panel));
    }

    private Spinner createSpinner(String label, Color background, Runnable onChange) {
        Label title = new Label(panel, SWT.NONE);
        title.setText(label);
        title.setBackground(background);
        Spinner spinner = new Spinner(panel, SWT.BORDER);
        spinner.setMaximum(Integer.MAX_VALUE);
        if (onChange != null) {
            spinner.addModifyListener(e -> onChange.run());
        }
        return spinner;
    }

    public String getFilter() {
        return editor.getQueryText();
    }

    public String getProjection() {
        return projectionEditor.getQueryText();
    }

    public String getSort() {
        return sortEditor.getQueryText();
    }

    public int getSkip() {
        return skipField != null ? skipField.getSelection() : skip;
    }

    public int getLimit() {
        return limitField != null ? limitField.getSelection() : limit;
    }

    public boolean isAllowDiskUse() {
        return allowDiskUse;
    }

    public Collation getCollation() {
        return collation;
    }

    /**
     * Replaces every part of the query.
     */
    public void setQuery(String filter, String projection, String sort, int skip, int limit, boolean allowDiskUse,
            Collation collation) {
        editor.setText(filter);
        projectionEditor.setText(projection);
        sortEditor.setText(sort);
        this.skip = skip;
        this.limit = limit;
        if (skipField != null) {
            skipField.setSelection(skip);
        }
        if (limitField != null) {
            limitField.setSelection(limit);
        }
        this.allowDiskUse = allowDiskUse;
        if (allowDiskUseButton != null) {
            allowDiskUseButton.setSelection(allowDiskUse);
        }
        this.collation = collation;
    }

    /**
     * Replaces every part of the query with those of the given find query.
     */
    public void applyQuery(FindQuery query) {
        setQuery(query.getQueryText(), toText(query.getProjection()), toText(query.getSort()), query.getSkip(),
                query.getLimit(), query.isAllowDiskUse(), query.getCollation());
    }

    private static String toText(Document document) {
        return document == null ? "{}" : FieldLookup.toJson(document);
    }

    /**
     * The syntax errors of the filter, projection and sort, by part; empty when all three parse.
     * An empty part counts as valid.
     */
    public Map<FindQueryPart, String> getErrors() {
        Map<FindQueryPart, String> errors = new EnumMap<>(FindQueryPart.class);
        for (QueryPart part : new QueryPart[] {editor, projectionEditor, sortEditor}) {
            String text = part.getQueryText();
            if (text.isEmpty()) {
                continue;
            }
            try {
                new JsonReader().parse(text, true);
            } catch (Exception e) {
                errors.put(part.kind, String.valueOf(e.getMessage()));
            }
        }
        return errors;
    }

    public void setEditable(boolean editable) {
        editor.codeEditor.setEditable(editable);
        projectionEditor.codeEditor.setEditable(editable);
        sortEditor.codeEditor.setEditable(editable);
        if (skipField != null) {
            skipField.setEnabled(editable);
            limitField.setEnabled(editable);
        }
        if (allowDiskUseButton != null) {
            allowDiskUseButton.setEnabled(editable);
        }
    }

    public void setEnabled(boolean enabled) {
        panel.setEnabled(enabled);
    }

    /** One part of the query: a label and a one-document editor. */
    static final class QueryPart {

        final FindQueryPart kind;
        final CodeEditor codeEditor;

        QueryPart(Composite parent, FindQueryPart kind, Color background, Object context, Runnable onChange) {
            this.kind = kind;
            Label label = new Label(parent, SWT.NONE);
            label.setText(kind.getDescription());
            label.setBackground(background);
            codeEditor = new CodeEditor(parent, SWT.BORDER, CodeFormat.JAVA_JSON, 0, context, onChange);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
            data.heightHint = 40;
            codeEditor.setLayoutData(data);
        }

        /** The text of the part, trimmed. */
        String getQueryText() {
            return codeEditor.getText().trim();
        }

        void setText(String text) {
            codeEditor.setText(text == null ? "" : text);
        }
    }
}
