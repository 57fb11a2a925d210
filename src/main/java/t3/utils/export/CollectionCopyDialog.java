package t3.utils.export;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;

/**
 * Asks how one collection is copied: the target collection's name, what happens when the target
 * exists (append, new collection, replace), how clashing documents are written, whether indexes
 * and collection options go along, and (for several collections) whether the answers apply to all.
 */
public class CollectionCopyDialog extends Dialog {

    /**
     * The combo lists these in this order, and okPressed maps the selected index back into this
     * array. Reordering changes the preselected mode, which is the first entry (ABORT).
     */
    private static final InsertionMode[] APPEND_MODES = {InsertionMode.ABORT, InsertionMode.SKIP,
        InsertionMode.OVERWRITE_EXISTING, InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH};

    private final boolean showApplyToAll;
    private final boolean nameEditable;
    private final boolean targetExists;
    private final ExportTarget copyType;
    /**
     * These stay empty unless setSourceAndTarget is called before the dialog opens, since
     * createDialogArea reads them once.
     */
    private String applyToAllLabel = "Apply to all";
    private String source = "";
    private String target = "";

    private String targetCollectionName;
    private boolean applyToAll;
    /**
     * These defaults are what a caller gets when no clash choices are shown or a new collection is
     * chosen. The insertion mode changes only when appending.
     */
    private ClashResolution clashResolution = ClashResolution.CREATE_NEW_TARGET;
    private InsertionMode insertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
    private boolean copyIndexes = true;
    private boolean copyOptions = true;

    private Text nameText;
    private Button applyButton;
    private Button appendButton;
    private Button replaceButton;
    private Combo modeCombo;
    private Button indexesButton;
    private Button optionsButton;

    public CollectionCopyDialog(Shell shell, String targetCollectionName, boolean showApplyToAll,
            boolean nameEditable, boolean targetExists, ExportTarget copyType) {
        // The name must not be null, because Text.setText rejects null when the dialog area is
        // built.
        super(shell);
        this.targetCollectionName = targetCollectionName;
        this.showApplyToAll = showApplyToAll;
        this.nameEditable = nameEditable;
        this.targetExists = targetExists;
        this.copyType = copyType;
    }

    public void setApplyToAllLabel(String label) {
        this.applyToAllLabel = label;
    }

    public void setSourceAndTarget(Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
            Connection2 targetConnection, String targetDatabase, String targetCollection) {
        // For example, database "shop", collection "orders" and connection "Local" give
        // "shop.orders @ Local". The target shows no collection because its name is edited in the
        // dialog.
        source = sourceDatabase + "." + sourceCollection + " @ " + sourceConnection.getDisplayName();
        target = targetDatabase + " @ " + targetConnection.getDisplayName();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Copy Collection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Labels go in the left column and values in the right; radios and checks span both
        // columns.
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Source:");
        new Label(area, SWT.NONE).setText(source);
        new Label(area, SWT.NONE).setText("Target database:");
        new Label(area, SWT.NONE).setText(target);
        new Label(area, SWT.NONE).setText("Target collection:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setText(targetCollectionName);
        nameText.setEditable(nameEditable);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Without this section appendButton, replaceButton and modeCombo stay null, which
        // okPressed checks.
        if (targetExists || copyType == ExportTarget.COPY_INTO_SELF) {
            Label clash = new Label(area, SWT.NONE);
            clash.setText("The target collection exists:");
            clash.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            Button newButton = radio(area, "Copy into a new collection (name above)");
            appendButton = radio(area, "Append to the existing collection, clashing documents:");
            modeCombo = new Combo(area, SWT.READ_ONLY);
            for (InsertionMode mode : APPEND_MODES) {
                modeCombo.add(mode.name());
            }
            modeCombo.select(0);
            replaceButton = radio(area, "Replace the existing collection's documents");
            boolean intoSelf = copyType == ExportTarget.COPY_INTO_SELF;
            // When copying onto itself, a new collection is preselected; otherwise appending is
            // preselected.
            newButton.setSelection(intoSelf);
            appendButton.setSelection(!intoSelf);
        }
        indexesButton = check(area, "Copy indexes", true);
        optionsButton = check(area, "Copy collection options", true);
        if (showApplyToAll) {
            applyButton = check(area, applyToAllLabel, false);
        }
        return area;
    }

    private static Button radio(Composite parent, String text) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return button;
    }

    private static Button check(Composite parent, String text, boolean selected) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return button;
    }

    @Override
    protected void okPressed() {
        // Surrounding blanks are dropped, and an empty name is passed on unchanged.
        targetCollectionName = nameText.getText().trim();
        if (appendButton != null && appendButton.getSelection()) {
            clashResolution = ClashResolution.APPEND;
            // With no selection the index is -1, so the mode falls back to the first entry, ABORT.
            insertionMode = APPEND_MODES[Math.max(modeCombo.getSelectionIndex(), 0)];
        } else if (replaceButton != null && replaceButton.getSelection()) {
            clashResolution = ClashResolution.REPLACE_TARGET;
        }
        copyIndexes = indexesButton.getSelection();
        copyOptions = optionsButton.getSelection();
        // With no apply-to-all box (showApplyToAll false) this is always false.
        applyToAll = applyButton != null && applyButton.getSelection();
        // This closes the dialog and disposes its widgets, so every value must be read before this
        // call.
        super.okPressed();
    }

    /**
     * The getters return the dialog's answers after OK; after cancel they still hold the
     * constructor values and defaults.
     */
    public String getTargetCollectionName() {
        return targetCollectionName;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public ClashResolution getClashResolution() {
        return clashResolution;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public boolean isCopyIndexes() {
        return copyIndexes;
    }

    public boolean isCopyOptions() {
        return copyOptions;
    }
}
