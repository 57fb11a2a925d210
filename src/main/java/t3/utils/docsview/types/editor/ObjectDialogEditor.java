package t3.utils.docsview.types.editor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;
import t3.utils.docsview.editor.ValueEditorDialog;
import t3.utils.jsoneditor.InvalidJsonException;

/**
 * Edits an embedded document as shell text ({ "a": 1, ... }). The subclasses edit the other
 * structured types the same way, each checking that the text reads as a value of its type; OK
 * stays disabled while it doesn't. In batch edits a check box decides whether the updated
 * documents are recorded in the collection history.
 */
public class ObjectDialogEditor extends ValueEditorDialog {
    final CaptureFlags collectionHistory;
    private final FieldType type;
    private final String title;
    private String text = "";
    private Object result;
    private Text editor;
    private Label errorLabel;
    private Button okButton;

    public ObjectDialogEditor(Shell parentShell, ValueCodec codec, CaptureFlags collectionHistory) {
        this(parentShell, codec, collectionHistory, FieldType.OBJECT, "Edit document");
    }

    protected ObjectDialogEditor(Shell parentShell, ValueCodec codec, CaptureFlags collectionHistory, FieldType type,
            String title) {
        super(parentShell, codec);
        this.collectionHistory = collectionHistory;
        this.type = type;
        this.title = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        editor = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        editor.setFont(JFaceResources.getTextFont());
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 500;
        data.heightHint = 250;
        editor.setLayoutData(data);
        editor.setText(text);
        editor.addModifyListener(e -> validate());

        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        if (collectionHistory != null && collectionHistory.isBatchMode()) {
            Button record = new Button(area, SWT.CHECK);
            record.setText("Add documents updated through this operation to Collection History.");
            record.setEnabled(collectionHistory.isUpdateEnabled() && collectionHistory.isDeleteEnabled());
            record.setSelection(collectionHistory.isDeleteEnabled());
            record.addListener(SWT.Selection, e -> collectionHistory.setCondition(record.getSelection()));
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createAdditionalButtons(parent);
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        validate();
    }

    @Override
    public int open() {
        if (collectionHistory != null) {
            collectionHistory.clearCondition();
        }
        return super.open();
    }

    /** @return the value the text reads as; sets the error text when it reads as none of the type */
    private Object read() {
        String error;
        try {
            DocumentField field = codec.parse(editor.getText().trim());
            if (field.getType() == type || type == FieldType.OBJECT && field.getType() == FieldType.DBREF) {
                errorLabel.setText("");
                return field.getValue();
            }
            error = "The text is a value of type " + field.getType().getDescription() + ", not "
                    + type.getDescription();
        } catch (InvalidJsonException | RuntimeException e) {
            error = e.getMessage();
        }
        errorLabel.setText(error == null ? "Invalid value" : error);
        return null;
    }

    private void validate() {
        if (okButton != null && editor != null) {
            okButton.setEnabled(read() != null);
        }
    }

    @Override
    protected void okPressed() {
        Object value = read();
        if (value == null) {
            return;
        }
        text = editor.getText();
        result = value;
        super.okPressed();
    }

    @Override
    public String getDialogId() {
        return "DialogEditor" + type.name();
    }

    /** Takes the value, or its shell text. */
    @Override
    public void setText(Object value) {
        text = value instanceof String ? (String) value : value == null ? "" : codec.format(value);
        result = value instanceof String ? null : value;
        if (editor != null && !editor.isDisposed()) {
            editor.setText(text);
        }
    }

    /** The edited value. */
    @Override
    public Object getResult() {
        return result;
    }
}
