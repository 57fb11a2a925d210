/*
 * A modeless dialog for editing a JSON document of one collection, built on the editor from
 * JsonEditorDialogBase. It adds an undo/redo and find/replace toolbar and an optional
 * collection-history checkbox, and keeps the title prefixed with "* " while the editor is dirty.
 * OK passes through a busy check, JSON validation and the onSave callback before closing. close
 * asks before discarding dirty text unless Cancel or a save cleared that check, and runs onClose
 * whenever it goes ahead.
 */
package t3.utils.jsoneditor;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.BucketSelector;
import app.eldanex.gui.ScopeKind;
import app.utils.connman.Connection2;
import app.utils.gui.GridLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

public class JsonEditorDialog
        extends JsonEditorDialogBase {

    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;
    /**
     * Receives getResult() on OK; a RuntimeException it throws keeps the dialog open with the
     * text.
     */
    private final Consumer onSave;
    /**
     * May be null; otherwise its value is cast to Boolean, and true blocks saving.
     */
    private final Supplier busyCheck;
    /**
     * Run on each close that is not vetoed, without a null check, so the caller must supply one.
     */
    private final Runnable onClose;

    /**
     * When true, close prompts about dirty text; Cancel and OK clear it, and a failed save sets it
     * back.
     */
    private boolean unsavedCheckEnabled = true;
    /**
     * Assigned in createDialogArea; createToolbar and createCollectionHistoryArea add their
     * composites to it and need it set.
     */
    private Composite dialogArea;

    private Composite toolbarArea;
    /**
     * Package-visible so the undo listeners can toggle them; both start disabled.
     */
    ToolItem undoItem;
    ToolItem redoItem;

    public JsonEditorDialog(final Shell parent, final Connection2 connection,
            final String databaseName, final String collectionName,
            final Consumer onSave, final Supplier busyCheck, final Runnable onClose,
            final int ghint, final int hhint,
            final boolean filter) {
        super(parent, ghint, hhint, filter);
        // non-modal dialog!
        setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.MODELESS);
        // open returns at once, so results reach the caller through onSave and onClose rather than
        // a return value.
        setBlockOnOpen(false);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.onSave = onSave;
        this.busyCheck = busyCheck;
        this.onClose = onClose;
    }

    public JsonEditorDialog(final Shell parent, final Connection2 connection,
            final String databaseName, final String collectionName,
            final Consumer onSave, final Supplier busyCheck, final Runnable onClose,
            final int ghint, final int hhint) {
        // Passes false for the filter flag.
        this(parent, connection, databaseName, collectionName, onSave, busyCheck, onClose, ghint, hhint, false);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        dialogArea = (Composite) super.createDialogArea(parent);

        // Must follow the assignment above, since the toolbar is created inside dialogArea.
        createToolbar();

        editor.addKeyListener(new EscapeKeyListener(this));

        // On each change the title gains or loses the "* " prefix and the undo/redo buttons
        // refresh; the first edit turns a title T into "* T", and undoing back to a clean state
        // removes the prefix.
        editor.addContentModifyListener((ModifyListener) e -> {
        	String prefix = editor.isDirty() ? "* " : "";
        	getShell().setText(prefix + title);
            updateUndoRedoState();
        });

        // A Ctrl+Z in the text does not go through the toolbar, so this listener refreshes the
        // button state instead.
        editor.addTextKeyListener(new UndoKeyListener(this));

        // The history area appears only when supported; the checkbox and its note are enabled only
        // when history is available, enabled and set to add, and the checkbox starts checked
        // exactly when adding is on.
        if (historyOptions.isHistorySupported()) {
            final Composite buttonComposite = new Composite(parent, SWT.NONE);
            final GridLayout historyLayout = LayoutFactory.create()
                    .numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build();
            buttonComposite.setLayout(historyLayout);
            final Button historyCheckBox = new Button(buttonComposite, SWT.CHECK);
            historyCheckBox.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            historyCheckBox.setText("Add documents updated through this operation to Collection History.");
            historyCheckBox.setEnabled(historyOptions.isHistoryAvailable() && historyOptions.isHistoryEnabled() && historyOptions.isAddToHistory());
            historyCheckBox.setSelection(historyOptions.isAddToHistory());
            historyCheckBox.addSelectionListener(new HistoryCheckBoxListener(this, historyCheckBox));

            final Text text = new Text(buttonComposite, SWT.WRAP);
            text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            text.setEditable(false);
            // Copying the parent's background makes the read-only note look like a label.
            final Color color = parent.getBackground();
            text.setBackground(color);
            text.setText("This may increase the time necessary to complete this operation.");
            text.setEnabled(historyOptions.isHistoryAvailable() && historyOptions.isHistoryEnabled() && historyOptions.isAddToHistory());
        }

        return dialogArea;
    }

    @Override
    protected void createCollectionHistoryArea() {
        // The bucket selector sits in its own one-column composite inside dialogArea.
        final Composite parent = new Composite(dialogArea, SWT.NONE);
        final GridLayout layout = LayoutFactory.create().numColumns(1).spacing(0, 0).extendedMargins(8, 8, 0, 0).build();
        parent.setLayout(layout);
        parent.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        final BucketSelector bucketSelector = BucketSelector.create(parent, connection, databaseName, collectionName,
                ScopeKind.COLLECTION, Optional.empty());
        // The selector starts on the bucket stored in the connection options.
        bucketSelector.setBucket(connection.getOptions().getBucket(true));
        bucketSelector.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // Each moveAbove puts a control directly above footerArea, so the final order before the
        // footer is the selector composite, the then last child of dialogArea, and the toolbar;
        // layout() applies that order.
        parent.moveAbove(footerArea);
        UiThread.lastChild(dialogArea).moveAbove(footerArea);
        toolbarArea.moveAbove(footerArea);
        dialogArea.layout();
    }

    @Override
    protected void cancelPressed() {
        // Clearing the flag before super lets Cancel discard edits without the unsaved-changes
        // prompt.
        unsavedCheckEnabled = false;
        super.cancelPressed();
    }

    @Override
    protected void okPressed() {
        // While a previous save is still running, the dialog stays open and nothing is saved.
        if (busyCheck != null && (Boolean) busyCheck.get()) {
            MessageDialogs.showMessage(this.getShell(), "Busy", "Previous operation still running!");
            return;
        }

        final String json = editor.getText();
        // this will allow user to edit the buggy content;
        if (!validateJsonText(json)) {
            return;
        }

        // Cleared before saving because super.okPressed closes the dialog, and close would
        // otherwise ask about text that was just saved.
        unsavedCheckEnabled = false;
        try {
            onSave.accept(getResult());
        } catch (RuntimeException e) {
            // A failed save is reported over the dialog, which stays open with the text.
            unsavedCheckEnabled = true;
            // The flag was set again just above, so a later close still asks about the unsaved
            // text.
            MessageDialogs.showError(getShell(), title, e);
            return;
        }
        super.okPressed();
    }

    @Override
    public boolean close() {
        if (unsavedCheckEnabled) {
            if (editor.isDirty()) {
                int i = MessageDialogs.open(getShell(), "JSON Document Editor", "You have unsaved JSON changes.",
                        MessageDialog.QUESTION, new String[]{"Discard Changes", "Cancel Closing"}, 0);
                // Index 0 is Discard Changes; any other return, such as Cancel Closing, vetoes the
                // close and puts focus back in the editor.
                if (i != 0L) {
                	editor.setFocus();
                    return false;
                }
            }
        }

        // Reached for every close that is not vetoed, including after OK and Cancel.
        onClose.run();
        return super.close();
    }

    /**
     * Builds a three-column row: the undo/redo toolbar, a separator, then the Find and Replace
     * toolbar.
     */
    private void createToolbar() {
        toolbarArea = new Composite(dialogArea, SWT.NONE);

        final GridLayout layout = LayoutFactory.create()
                .margins(5, 0).spacing(8, 5).build();
        toolbarArea.setLayout(layout);
        toolbarArea.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        final Composite comp1 = new Composite(toolbarArea, SWT.NONE);

        final GridLayout gl1 = GridLayouts.withColumns(3);
        comp1.setLayout(gl1);

        // Undo/Redo
        final ToolBar undoRedo = WidgetFactory.toolBar
                .create(comp1);
        final GridData gd1 = GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build();
        undoRedo.setLayoutData(gd1);
        undoItem = new ToolItem(undoRedo, SWT.PUSH);
        undoItem.setImage(IconManager.getIcon(IconKey.Undo));
        ShortcutSupport.setToolTipShortcut(undoItem, "Undo", ActionId.GENERAL_UNDO);
        // Undo and redo stay disabled until updateUndoRedoState finds something to undo or redo.
        undoItem.setEnabled(false);
        final UndoSelectionListener usl = new UndoSelectionListener(this);
        undoItem.addSelectionListener(usl);

        redoItem = new ToolItem(undoRedo, SWT.PUSH);
        redoItem.setImage(IconManager.getIcon(IconKey.Redo));
        ShortcutSupport.setToolTipShortcut(redoItem, "Redo", ActionId.GENERAL_REDO);
        redoItem.setEnabled(false);
        final RedoSelectionListener rsl = new RedoSelectionListener(this);
        redoItem.addSelectionListener(rsl);

        UiThread.addSeparator(comp1, GridDataBuilder.swtDefaults().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());

        // Find
        final ToolBar findReplace = WidgetFactory.toolBar.create(comp1);
        final GridData gdfr = GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build();
        findReplace.setLayoutData(gdfr);
        final ToolItem findItem = new ToolItem(findReplace, SWT.PUSH);
        findItem.setText("Find");
        findItem.setImage(IconManager.getIcon(IconKey.InTableSearch));
        ShortcutSupport.setToolTipShortcut(findItem, "Find", ActionId.FIND_REPLACE_OPEN_FIND);
        final FindSelectionListener fsl = new FindSelectionListener(this);
        findItem.addSelectionListener(fsl);
        // Find is enabled explicitly; Replace keeps the default enabled state.
        findItem.setEnabled(true);

        // Replace
        final ToolItem replaceItem = new ToolItem(findReplace, SWT.PUSH);
        replaceItem.setText("Replace");
        ShortcutSupport.setToolTipShortcut(replaceItem, "Replace", ActionId.FIND_REPLACE_OPEN_REPLACE);
        replaceItem.setImage(IconManager.getIcon(IconKey.Replace));
        replaceItem.addSelectionListener(new ReplaceSelectionListener(this));

    }

    /**
     * Reads the undo manager on each call and expects the viewer to have one; called on every
     * content change and on Ctrl+Z.
     */
    final void updateUndoRedoState() {
        IUndoManager undoManager = editor.getTextViewer().getUndoManager();
        undoItem.setEnabled(undoManager.undoable());
        redoItem.setEnabled(undoManager.redoable());
    }

}
