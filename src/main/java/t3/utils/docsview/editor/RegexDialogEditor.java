package t3.utils.docsview.editor;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BsonRegularExpression;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import t3.utils.codec.ValueCodec;

/**
 * Edits a regular expression value: its pattern and its options (i, m, x, s). OK stays disabled
 * while the pattern does not compile. In batch edits a check box decides whether the updated
 * documents are recorded in the collection history.
 */
public class RegexDialogEditor extends ValueEditorDialog {
    private static final String OPTIONS = "imxs";

    final CaptureFlags collectionHistory;
    private String pattern = "";
    private String options = "";
    private Text patternText;
    private final Button[] optionButtons = new Button[OPTIONS.length()];
    private Label errorLabel;
    private Button okButton;

    public RegexDialogEditor(Shell parentShell, ValueCodec codec, CaptureFlags collectionHistory) {
        super(parentShell, codec);
        this.collectionHistory = collectionHistory;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Edit regular expression");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Pattern:");
        patternText = new Text(area, SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 400;
        patternText.setLayoutData(data);
        patternText.setText(pattern);
        patternText.addModifyListener(e -> validate());

        new Label(area, SWT.NONE).setText("Options:");
        Composite optionRow = new Composite(area, SWT.NONE);
        optionRow.setLayout(new GridLayout(OPTIONS.length(), false));
        String[] labels = {"i (ignore case)", "m (multi-line)", "x (extended)", "s (dot matches new lines)"};
        for (int i = 0; i < OPTIONS.length(); i++) {
            optionButtons[i] = new Button(optionRow, SWT.CHECK);
            optionButtons[i].setText(labels[i]);
            optionButtons[i].setSelection(options.indexOf(OPTIONS.charAt(i)) >= 0);
        }

        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        if (collectionHistory != null && collectionHistory.isBatchMode()) {
            Button record = new Button(area, SWT.CHECK);
            record.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            record.setText("Add documents updated through this operation to Collection History.");
            record.setEnabled(collectionHistory.isUpdateEnabled() && collectionHistory.isDeleteEnabled());
            record.setSelection(collectionHistory.isDeleteEnabled());
            record.addSelectionListener(new HistoryCheckListener(this, record));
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

    private void validate() {
        if (okButton == null || patternText == null) {
            return;
        }
        String error = null;
        try {
            Pattern.compile(patternText.getText());
        } catch (PatternSyntaxException e) {
            error = e.getDescription();
        }
        errorLabel.setText(error == null ? "" : "Invalid pattern: " + error);
        okButton.setEnabled(error == null);
    }

    @Override
    protected void okPressed() {
        pattern = patternText.getText();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < OPTIONS.length(); i++) {
            if (optionButtons[i].getSelection()) {
                sb.append(OPTIONS.charAt(i));
            }
        }
        options = sb.toString();
        super.okPressed();
    }

    @Override
    public String getDialogId() {
        return "DialogEditorRegex";
    }

    /** Takes a BsonRegularExpression, a Pattern or the pattern text. */
    @Override
    public void setText(Object value) {
        if (value instanceof BsonRegularExpression) {
            pattern = ((BsonRegularExpression) value).getPattern();
            options = ((BsonRegularExpression) value).getOptions();
        } else if (value instanceof Pattern) {
            Pattern p = (Pattern) value;
            pattern = p.pattern();
            options = ((p.flags() & Pattern.CASE_INSENSITIVE) != 0 ? "i" : "")
                    + ((p.flags() & Pattern.MULTILINE) != 0 ? "m" : "")
                    + ((p.flags() & Pattern.COMMENTS) != 0 ? "x" : "")
                    + ((p.flags() & Pattern.DOTALL) != 0 ? "s" : "");
        } else if (value != null) {
            pattern = value.toString();
            options = "";
        }
        if (patternText != null && !patternText.isDisposed()) {
            patternText.setText(pattern);
        }
    }

    /** The edited expression. */
    @Override
    public Object getResult() {
        return new BsonRegularExpression(pattern, options);
    }
}
