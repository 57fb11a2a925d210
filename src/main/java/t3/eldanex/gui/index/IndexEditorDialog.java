package t3.eldanex.gui.index;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.fields.CollationPanel;
import t3.eldanex.gui.index.fields.IndexEditorModel;
import t3.eldanex.gui.index.fields.IndexFieldsPanel;
import t3.eldanex.gui.index.model.IndexModel;
import t3.eldanex.gui.index2.Index;
import t3.eldanex.gui.index2.IndexEntry;
import t3.utils.codec.DocumentConverter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.jsoneditor.JsonDocumentParser;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The index editor: the index's key fields, its options (name, unique, sparse, hidden, TTL,
 * partial filter) and custom collation, for a new index, for an index that is dropped and created
 * again, or read-only to view one. OK hands the edited index on as an entry that carries the
 * index's previous name and whether it was an edit; when editing, Hide/Unhide hands the index to
 * the hide action instead.
 */
class IndexEditorDialog extends Dialog {

    private static final int HIDE_ID = IDialogConstants.CLIENT_ID + 1;
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    private final Index index;
    private final IndexEditorModel model;
    private final Consumer<IndexEntry> onResult;
    private final Consumer<Index> onHide;
    private final IndexModel edited;

    private Text nameText;
    private Button uniqueButton;
    private Button sparseButton;
    private Button hiddenButton;
    private Text ttlText;
    private Text partialFilterText;

    /**
     * @param onResult hears the edited index on OK; null for a read-only view
     * @param onHide   hides or unhides the index; null where that is not offered
     */
    IndexEditorDialog(Shell shell, Index index, IndexEditorModel model, Consumer<IndexEntry> onResult, Consumer<Index> onHide) {
        super(shell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.index = index;
        this.model = model;
        this.onResult = onResult;
        this.onHide = onHide;
        // The editor works on a copy, so Cancel leaves the index as it was.
        Document description = DocumentConverter.toDocument(index.getIndexInfo().getDocument());
        this.edited = new IndexModel(DocumentConverter.toStrictObject(description));
        model.setIndex(edited);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(model.getTitle());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutFactory.create().margins(8, 8).spacing(8, 8).build());
        Control fields = new IndexFieldsPanel().createControl(model, area);
        fields.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(520, 200).build());
        createOptions(area);
        new CollationPanel().createContents(model, area);
        return area;
    }

    private void createOptions(Composite parent) {
        Document description = DocumentConverter.toDocument(edited.getDescription());
        Group group = new Group(parent, SWT.NONE);
        group.setText("Options");
        group.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        group.setLayout(LayoutFactory.create().numColumns(2).margins(8, 8).build());

        new Label(group, SWT.NONE).setText("Index name:");
        nameText = new Text(group, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        nameText.setText(StringUtils.defaultString(description.getString("name"), model.getIndexName()));
        nameText.setMessage("Derived from the fields when empty");

        uniqueButton = checkBox(group, "Unique", Boolean.TRUE.equals(description.get("unique")) || model.isUnique());
        sparseButton = checkBox(group, "Sparse", Boolean.TRUE.equals(description.get("sparse")));
        if (model.hasPermission()) {
            hiddenButton = checkBox(group, "Hidden (not used by the query planner)",
                    Boolean.TRUE.equals(description.get("hidden")));
        }

        new Label(group, SWT.NONE).setText("Expire after (seconds):");
        ttlText = new Text(group, SWT.BORDER);
        ttlText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Object ttl = description.get("expireAfterSeconds");
        ttlText.setText(ttl instanceof Number ? String.valueOf(((Number) ttl).longValue()) : "");

        new Label(group, SWT.NONE).setText("Partial filter:");
        partialFilterText = new Text(group, SWT.BORDER);
        partialFilterText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Object filter = description.get("partialFilterExpression");
        partialFilterText.setText(filter instanceof Document ? ((Document) filter).toJson(JSON) : "");
        partialFilterText.setMessage("{ field: { $exists: true } }");

        if (model.isReadOnly()) {
            for (Control control : group.getChildren()) {
                if (control instanceof Text) {
                    ((Text) control).setEditable(false);
                } else if (control instanceof Button) {
                    control.setEnabled(false);
                }
            }
        }
    }

    private static Button checkBox(Composite parent, String text, boolean checked) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(checked);
        button.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        return button;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (onHide != null && !model.isReadOnly() && !model.isCreate() && model.hasPermission()) {
            createButton(parent, HIDE_ID, index.getIndexInfo().isHidden() ? "Unhide index" : "Hide index", false);
        }
        createButton(parent, IDialogConstants.OK_ID, model.getOkButtonText(), true);
        if (!model.isReadOnly()) {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == HIDE_ID) {
            close();
            onHide.accept(index);
            return;
        }
        super.buttonPressed(buttonId);
    }

    @Override
    protected void okPressed() {
        if (model.isReadOnly() || onResult == null) {
            super.okPressed();
            return;
        }
        if (edited.getKeyFields().asList().isEmpty()) {
            MessageDialogs.showError(getShell(), model.getTitle(), "Add at least one field to the index.");
            return;
        }
        Document description = DocumentConverter.toDocument(edited.getDescription());
        String name = nameText.getText().trim();
        if (name.isEmpty()) {
            description.remove("name");
        } else {
            description.put("name", name);
        }
        setFlag(description, "unique", uniqueButton.getSelection());
        setFlag(description, "sparse", sparseButton.getSelection());
        if (hiddenButton != null) {
            setFlag(description, "hidden", hiddenButton.getSelection());
        }
        String ttl = ttlText.getText().trim();
        if (ttl.isEmpty()) {
            description.remove("expireAfterSeconds");
        } else if (StringUtils.isNumeric(ttl)) {
            description.put("expireAfterSeconds", Long.parseLong(ttl));
        } else {
            MessageDialogs.showError(getShell(), model.getTitle(), "The expiry must be a whole number of seconds.");
            return;
        }
        String filter = partialFilterText.getText().trim();
        if (filter.isEmpty()) {
            description.remove("partialFilterExpression");
        } else {
            try {
                description.put("partialFilterExpression", JsonDocumentParser.parse(filter));
            } catch (InvalidJsonException e) {
                MessageDialogs.showError(getShell(), model.getTitle(), "The partial filter is no valid JSON: " + e.getMessage());
                return;
            }
        }
        Index result = new Index();
        result.getIndexInfo().populate(DocumentConverter.toStrictObject(description));
        result.setName(result.getIndexInfo().getName());
        super.okPressed();
        onResult.accept(new IndexEntry(result, model.getIndexName(), !model.isCreate()));
    }

    private static void setFlag(Document description, String key, boolean set) {
        if (set) {
            description.put(key, true);
        } else {
            description.remove(key);
        }
    }
}
