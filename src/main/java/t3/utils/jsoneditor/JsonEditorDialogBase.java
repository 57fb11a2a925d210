package t3.utils.jsoneditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.code.CodeEditor;

/**
 * The base of the JSON editor dialog: the JSON text editor (sized by the given hints), the title,
 * the Collection History options of the edit, a footer strip below the editor and the text as the
 * dialog's result.
 */
public abstract class JsonEditorDialogBase extends JsonInputDialog {

    /** Whether the edit may be recorded in the Collection History, and whether it is to be. */
    public static final class HistoryOptions {
        private boolean historySupported;
        private boolean historyAvailable;
        private boolean historyEnabled;
        private boolean addToHistory;

        public boolean isHistorySupported() {
            return historySupported;
        }

        public boolean isHistoryAvailable() {
            return historyAvailable;
        }

        public boolean isHistoryEnabled() {
            return historyEnabled;
        }

        public boolean isAddToHistory() {
            return addToHistory;
        }

        public void setAddToHistory(boolean addToHistory) {
            this.addToHistory = addToHistory;
        }
    }

    protected final HistoryOptions historyOptions = new HistoryOptions();
    protected JsonTextEditor editor;
    protected String title = "JSON Document Editor";
    protected Composite footerArea;
    /** Whether the text edited is a query filter rather than a document. */
    protected final boolean filter;
    private final int widthHint;
    private final int heightHint;

    protected JsonEditorDialogBase(Shell parent, int ghint, int hhint, boolean filter) {
        super(parent, 0, 0);
        this.widthHint = ghint;
        this.heightHint = hhint;
        this.filter = filter;
        super.setTitle(title);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        super.setTitle(title);
    }

    @Override
    protected CodeEditor createEditor(Composite parent) {
        editor = new JsonTextEditor(parent);
        return editor;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        GridData data = (GridData) editor.getLayoutData();
        if (widthHint > 0) {
            data.widthHint = widthHint;
        }
        if (heightHint > 0) {
            data.heightHint = heightHint;
        }
        footerArea = new Composite(area, SWT.NONE);
        GridData footerData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
        footerData.heightHint = 0;
        footerArea.setLayoutData(footerData);
        return area;
    }

    /** Adds the choice of the collection whose history records the edit; none by default. */
    protected void createCollectionHistoryArea() {
    }

    /** True when the text is valid JSON; otherwise the user is told where it is wrong. */
    protected boolean validateJsonText(String json) {
        return validateText(json);
    }

    /** The JSON text in the editor, or once the dialog has closed the text accepted with OK. */
    public String getResult() {
        if (editor == null || editor.isDisposed()) {
            return getText();
        }
        return editor.getText();
    }

    public HistoryOptions getHistoryOptions() {
        return historyOptions;
    }
}
