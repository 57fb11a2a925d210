package t3.utils.jsoneditor;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;

/**
 * A dialog to edit a JSON document: a code editor, buttons to validate and format the JSON, a
 * word wrap switch, and OK (which accepts only valid JSON) and Cancel. The caret range given at
 * construction is selected when it opens, e.g. the place of an error found before.
 */
public class JsonInputDialog extends Dialog {

    /** Button id: check that the text is valid JSON. */
    public static final int VALIDATE_ID = 101;
    /** Button id: indent the JSON. */
    public static final int FORMAT_ID = 100;

    private static final JsonWriterSettings FORMAT = JsonWriterSettings.builder().outputMode(JsonMode.SHELL)
            .indent(true).build();

    protected Composite contentArea;
    /** The editor of the text, which also keeps its word wrap setting. */
    public CodeEditor settings;
    protected Button wordWrapButton;
    protected String okLabel = IDialogConstants.OK_LABEL;

    private final int caretStart;
    private final int caretEnd;
    private String title = "JSON Editor";
    /** The text as given or last accepted; the editor differs from it while it has unsaved changes. */
    private String text = "";

    public JsonInputDialog(Shell shell, int caretStart, int caretEnd) {
        super(shell);
        this.caretStart = caretStart;
        this.caretEnd = caretEnd;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setTitle(String title) {
        this.title = title;
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    public void setOkLabel(String okLabel) {
        this.okLabel = okLabel;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (isEditorOpen()) {
            settings.setText(this.text);
        }
    }

    /** The text given, or the one accepted with OK. */
    public String getText() {
        return text;
    }

    public void setInitialValue(String value) {
        setText(value);
    }

    public String getValue() {
        return getText();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        contentArea = (Composite) super.createDialogArea(parent);
        layoutContents();
        settings = createEditor(contentArea);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 600;
        data.heightHint = 400;
        settings.setLayoutData(data);
        settings.setText(text);
        int end = Math.min(Math.max(caretStart, caretEnd), text.length());
        settings.setSelection(Math.min(caretStart, end), end);
        return contentArea;
    }

    /** Makes the editor of the text; a subclass may give a richer one. */
    protected CodeEditor createEditor(Composite parent) {
        return new CodeEditor(parent, SWT.BORDER, CodeFormat.JAVA_JSON, CodeEditor.LINE_NUMBERS);
    }

    /**
     * Lays out the area that holds the editor.
     */
    protected void layoutContents() {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 8;
        layout.marginHeight = 8;
        contentArea.setLayout(layout);
    }

    @Override
    protected void createButtonsForButtonBar(Composite bar) {
        createButton(bar, VALIDATE_ID, "Validate", false);
        createButton(bar, FORMAT_ID, "Format JSON", false);
        ((GridLayout) bar.getLayout()).numColumns++;
        wordWrapButton = new Button(bar, SWT.CHECK);
        wordWrapButton.setText("Enable word wrap");
        wordWrapButton.addListener(SWT.Selection, e -> settings.toggleWordWrap());
        wordWrapButton.setSelection(settings.isWordWrap());
        addToolButtons(bar);
        createButton(bar, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        createButton(bar, IDialogConstants.OK_ID, okLabel, true);
    }

    /**
     * Adds buttons of a subclass to the button bar, before Cancel and OK; none here.
     */
    protected void addToolButtons(Composite bar) {
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == VALIDATE_ID) {
            if (validateText(settings.getText())) {
                MessageDialog.openInformation(getShell(), "Validate", "The JSON is valid.");
            }
        } else if (buttonId == FORMAT_ID) {
            formatText();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * True when the text is a valid JSON document; otherwise tells the user where it is wrong and
     * puts the caret there.
     */
    protected boolean validateText(String newText) {
        try {
            JsonDocumentParser.parse(newText);
            return true;
        } catch (InvalidJsonException e) {
            if (isEditorOpen()) {
                int offset = Math.max(0, Math.min(e.getOffset(), settings.getText().length()));
                settings.setSelection(offset, offset);
            }
            MessageDialog.openError(getShell(), "Invalid JSON", e.getMessage()
                    + (e.getLine() > 0 ? " (line " + e.getLine() + ", column " + e.getColumn() + ")" : ""));
            return false;
        }
    }

    private void formatText() {
        String current = settings.getText();
        if (validateText(current)) {
            try {
                settings.setText(JsonDocumentParser.parse(current).toJson(FORMAT));
            } catch (InvalidJsonException e) {
                // validated just before
            }
        }
    }

    /**
     * Puts the text in the editor in place of what it holds, with the caret on its first blank
     * line (where the user types next).
     */
    public void insertText(String newText) {
        settings.setText(newText);
        int line = newText.indexOf("\n    \n");
        int caret = line < 0 ? newText.length() : line + 5;
        settings.setSelection(caret, caret);
        settings.setFocus();
    }

    @Override
    protected void okPressed() {
        String current = settings.getText();
        if (!validateText(current)) {
            return;
        }
        text = current;
        super.okPressed();
    }

    /** Takes the text of the editor as the dialog's text, as OK would, without closing. */
    public void commit() {
        if (isEditorOpen()) {
            text = settings.getText();
        }
    }

    /** True while the dialog is open and its editor holds text not yet accepted. */
    public boolean isDirty() {
        return isEditorOpen() && !settings.getText().equals(text);
    }

    /** Brings the dialog to the front with the focus in its editor. */
    public void focusEditor() {
        if (isEditorOpen()) {
            getShell().forceActive();
            settings.setFocus();
        }
    }

    private boolean isEditorOpen() {
        return settings != null && !settings.isDisposed();
    }
}
