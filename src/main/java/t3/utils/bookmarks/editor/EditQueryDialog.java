/*
 * Modal dialog for editing or deleting one saved bookmark of any supported type. Its area stacks a
 * name field, a location combo, a target selector and a type-specific BookmarkEditor, picked by
 * the bookmark's runtime class. Save runs buildQuery, which checks the name length, lets the
 * content editor validate and build the new bookmark, then applies name, folder and target.
 * okPressed resolves name clashes in the destination and saves through the bookmark's ItemManager,
 * recording the outcome in result for openAndGetResult and getResult. Delete removes the
 * bookmark's folder resource and closes. updateSaveButton recomputes Save's enabled state whenever
 * the name or location changes.
 */
package t3.utils.bookmarks.editor;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.eldanex.gui.aggregation.AggregationBookmark;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.dialogs.NameTooLongException;
import t3.eldanex.gui.dialogs.QueryTargetSelector;
import t3.eldanex.gui.intellishell.ScriptBookmark;
import t3.eldanex.gui.schema.CollectionInfo;
import app.eldanex.gui.sqltab.SqlBookmarkEntry;
import app.resource.ConnectionModel;
import t3.sync.cache.ResourceCache;
import t3.sync.cache.FolderCache;
import sharing.invitations.FolderResource;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import app.utils.SelectablesProvider;
import t3.utils.bookmark.ui.BookmarkEditResult;
import t3.utils.bookmark.ui.dialog.EntryLocationRules;
import t3.utils.bookmark.ui.dialog.ShareChoice;
import t3.utils.collectionview.QueryBookmark;
import app.utils.connman.ConnectionCombo;
import app.utils.gui.GridLayouts;
import app.utils.gui.ValidatedText;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ModalDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class EditQueryDialog extends ModalDialog implements SelectablesProvider {
    /**
     * Custom button id; buttonPressed intercepts it before the superclass sees it.
     */
    private static final int DELETE_BUTTON_ID = 102;

    /**
     * The bookmark as it was when the dialog opened; edits produce a new object and this one is
     * never modified here.
     */
    private final Bookmark bookmark;

    private BookmarkEditor contentEditor;
    private ValidatedText nameField;
    private Combo locationCombo;
    private QueryTargetSelector targetEditor;

    private boolean deleted = false;
    /**
     * The same AtomicBoolean instance is handed to ConnectionCombo, so both read the flag that
     * updateSaveButton writes.
     */
    private final AtomicBoolean sharingEnabled = new AtomicBoolean(false);
    /**
     * Stays BOOKMARK_NOT_SAVED unless a save or delete succeeds, including when the dialog closes
     * with no changes.
     */
    BookmarkEditResult result = BookmarkEditResult.BOOKMARK_NOT_SAVED;
    /**
     * Captured once at construction and returned unchanged by getSelectables.
     */
    private final List selectables = ItemManager.SELECTIONS.all();

    public EditQueryDialog(Shell shell, Bookmark editingQuery) {
        super(shell, "EditQueryDialog_", true);
        this.bookmark = editingQuery;
        // With nothing to edit the dialog closes at once, since every later step reads the
        // bookmark.
        if (editingQuery == null) {
            Logger.warn("Editing item is null, closing tab");
            close();
        }

        setDialogSize(600, 516);
    }

    @Override
    public void create() {
        // The base create builds the dialog area, so locationCombo and targetEditor exist only
        // after this call.
        super.create();
        selectLocation(locationCombo, bookmark.getFolderResource());
        // The target type is set before the target itself.
        targetEditor.setTargetType(bookmark.getResourceType());
        targetEditor.setTarget(bookmark.getTarget());
    }


    /**
     * Throws NameTooLongException when the name is too long, and whatever the content editor throws
     * when validation fails; okPressed tells the two apart.
     */
    public Bookmark buildQuery() throws Exception {

        // Read the raw data
        String name = contentEditor.getFieldText(nameField);

        // The limit applies to the untrimmed text, so a 120-character name followed by 6 spaces
        // (126 in all) is rejected even though the trimmed name that would be stored is shorter.
        if (name.length() > 125) {
            throw new NameTooLongException(EntryLocationRules.limitMessage("query"));
        }

        // Validate the query
        Bookmark editedQuery = contentEditor.createBookmark();

        // Set the data
        editedQuery.setName(name.trim());
        // No selected location leaves the edited bookmark with a null folder id.
        ConnectionModel conn = getSelectedLocation(locationCombo);
        editedQuery.setFolderId(conn == null ? null : conn.getObjectId());

        CollectionInfo ns = targetEditor.getTarget();
        // The target is applied only when a collection is chosen; otherwise setTarget is not
        // called.
        if (ns != null && ns.getCollection() != null) {
            editedQuery.setTarget(ns);
        }

        return editedQuery;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Two columns, so each full-width field spans 2.
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setLayout(LayoutFactory.gridLayout()
                .columns(2)
                .margins(10, 10)
                .spacing(10, 10)
                .build());
        dialogArea.setLayoutData(GridDataBuilder.newData().grab(true, true).build());

        // Let Return without Ctrl pass through the dialog area
        dialogArea.addTraverseListener(e -> {
            // Only a plain Return is forced to proceed; Ctrl+Return keeps whatever doit value it
            // arrived with.
            if (SWT.TRAVERSE_RETURN == e.detail && (SWT.CTRL & e.stateMask) == 0) {
                e.doit = true;
            }
        });

        String name = bookmark.getName();

        // Create dialog elements
        createNameField(dialogArea, name);
        // Creation order sets the top-to-bottom row order: name, location, target, then the
        // type-specific content.
        createLocationField(dialogArea);
        createTargetField(dialogArea);
        createContentEditor(dialogArea);

        return dialogArea;
    }

    private void createContentEditor(Composite dialogArea) {
        // Four bookmark types are supported; for any other type contentEditor stays null and only
        // a warning is logged.
        if (bookmark instanceof QueryBookmark) {
            QueryBookmark queryBookmark = (QueryBookmark) bookmark;
            contentEditor = new QueryEditor(dialogArea, queryBookmark);
        } else if (bookmark instanceof SqlBookmarkEntry){
            SqlBookmarkEntry sqlBookmark = (SqlBookmarkEntry) bookmark;
            contentEditor = new SqlEditor(dialogArea, sqlBookmark);
        } else if (bookmark instanceof ScriptBookmark){
            ScriptBookmark scriptBookmark = (ScriptBookmark) bookmark;
            contentEditor = new ShellScriptEditor(dialogArea, scriptBookmark);
        } else if (bookmark instanceof AggregationBookmark) {
            AggregationBookmark aggregationBookmark = (AggregationBookmark) bookmark;
            contentEditor = new AggregationEditor(dialogArea, aggregationBookmark);
        } else {
            Logger.warn("Bookmark edit content is not defined for given parent tab");
        }

    }


    public void createNameField(Composite parent, String initialName) {
        Label lab = new Label(parent, SWT.NONE);
        lab.setLayoutData(GridDataBuilder.newFieldData().alignment(SWT.LEFT, SWT.CENTER).span(2, 1).build());

        // The label uses the bookmark's display name, giving text such as "<display name> name".
        lab.setText(String.format("%s name", bookmark.getLabel().getDisplayName()));
        nameField = new ValidatedText(parent, initialName);
        nameField.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, SWT.CENTER)
                .span(2, 1)
                .grab(true, false)
                .build());
        nameField.setText(initialName);

        // Every edit to the name re-evaluates whether Save is allowed.
        nameField.addChangeListener(this::updateSaveButton);
    }

    /**
     * Save is enabled only when sharing is not flagged, the combo is enabled and the trimmed name
     * is non-empty. If the bookmark's current folder is not local, a signed-in account is also
     * required and EntryLocationRules.canEdit must allow it.
     */
    private void updateSaveButton() {
        ConnectionModel selectedLocation = getSelectedLocation(locationCombo);
        // Sharing is flagged only when the feature flag is on and the chosen location is missing
        // or not writable.
        sharingEnabled.set(FeatureFlags.TEAM_SHARING.isEnabled() &&
                (selectedLocation == null || !selectedLocation.isWritable()));

        Button saveButton = getButton(IDialogConstants.OK_ID);
        // The button may not exist or may be disposed when this runs, so the method stops after
        // updating the flag.
        if (UiThread.isDisposed(saveButton)) {
            return;
        }

        boolean enabled = !sharingEnabled.get() && locationCombo.isEnabled() &&
                !nameField.getOptionalText().orElse("").trim().isEmpty();

        // Resolved from the bookmark's original folder resource, not from the combo selection:
        // folder id as hex string, then looked up in ResourceCache; any missing step yields null.
        ConnectionModel selectedConnection =
                Optional.ofNullable(bookmark.getFolderResource())
                        .map(FolderResource::getId)
                        .map(ObjectId::toHexString)
                        .map(ResourceCache.INSTANCE::getResource)
                        .orElse(null);

        if (!EntryLocationRules.isLocal(selectedConnection)) {
            AccountDetails account = AccountManager.INSTANCE.getAccountDetails();
            if (account == null) {
                enabled = false;
            } else {
                if (!EntryLocationRules.canEdit(selectedConnection,
                        FolderCache.INSTANCE.getSharedFolder(selectedConnection.getSharedFolderId()), account)) {
                    enabled = false;
                }
            }
        }


        // Earlier checks only ever turn enabled off, so the most restrictive rule wins.
        saveButton.setEnabled(enabled);
    }

    private void createLocationField(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Location");
        label.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .span(2, 1)
                .build());

        ConnectionCombo connCombo = new ConnectionCombo(parent, sharingEnabled);

        locationCombo = connCombo.build();

        // On Linux the layout data is set on the combo's parent composite; on other platforms it
        // is set on the combo itself.
        if (OperatingSystem.isLinux()) {
            locationCombo.getParent().setLayoutData(GridDataBuilder.newFieldData()
                    .alignment(GridData.FILL, GridData.CENTER)
                    .grab(true, false)
                    .span(2, 1)
                    .build());

        } else {
            locationCombo.setLayoutData(GridDataBuilder.newFieldData()
                    .alignment(GridData.FILL, GridData.CENTER)
                    .grab(true, false)
                    .span(2, 1)
                    .build());
        }

        // Changing the location can change both the sharing flag and whether Save is allowed.
        locationCombo.addListener(SWT.Selection, event -> updateSaveButton());
    }

    private void createTargetField(Composite parent) {
        Label lab = new Label(parent, SWT.NONE);
        lab.setText(String.format("%s target", bookmark.getLabel().getDisplayName()));
        lab.setLayoutData(GridDataBuilder.newFieldData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .span(2, 1)
                .build());

        // A one-column wrapper spanning both dialog columns hosts the selector so it fills a full
        // row.
        Composite wrapper = new Composite(parent, SWT.NONE);
        wrapper.setLayout(GridLayouts.simpleGrid(1));
        wrapper.setLayoutData(GridDataBuilder.newData().grab(true, false).span(2, 1).build());
        targetEditor = new QueryTargetSelector(wrapper, bookmark);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Delete is created first so it sits before the Save and Cancel pair; it is enabled only
        // when the bookmark reports it is deletable.
        createButton(parent, DELETE_BUTTON_ID, "Delete", false);
        getButton(DELETE_BUTTON_ID).setEnabled(bookmark.isDeletable());

        // Only the order of Save and Cancel differs between platforms; Save is the default button
        // in both branches.
        if (OperatingSystem.isWindows()) { // Windows standard OK | Cancel
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        } else { // macOS & linux standard Cancel | OK
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Delete is handled here and returns early; every other id goes to the superclass handler.
        switch (buttonId) {
            case DELETE_BUTTON_ID:
                deleteQuery();
                return;
        }

        super.buttonPressed(buttonId);
    }

    @Override
    protected void okPressed() {

        Bookmark editedQuery;
        try {
            // Any validation or name failure shows an error and returns, leaving the dialog open
            // for correction.
            editedQuery = buildQuery();

        } catch (NameTooLongException tl) {
            // NameTooLongException is caught ahead of the general Exception handler so a long name
            // gets its own title.
            Logger.error(tl.getMessage(), tl);
            MessageDialogs.showError(getShell(), "Query name is too long", tl.getMessage());
            return;

        } catch (Exception e1) {
            Logger.error(e1.getMessage(), e1);
            MessageDialogs.showError(getShell(),
                    "Invalid Query Input",
                    "The query contains error(s). Please review the query content.\n\n" + e1.getMessage());
            return;
        }

        // Unmodified query - just close dialog
        if (editedQuery.equals(this.bookmark)) {
            // Equal to the original means nothing changed; close() ends the dialog without saving,
            // so result stays BOOKMARK_NOT_SAVED.
            close();
            return;
        }


        // The share confirmation, conflict prompts and save all run inside this UI-thread task.
        UiThread.execute(UiThread.getDisplay(), () -> {

            // Choosing CANCEL abandons the save and keeps the dialog open.
            if (EntryLocationRules.confirmShare(getShell(), bookmark.getFolderResource(), bookmark.getLabel()) ==
                    ShareChoice.CANCEL) {
                return;
            }

            ItemManager itemManager = bookmark.getItemManager();
            // Looks up an existing entry with the new name in the new folder; null means no clash.
            ConnectionModel newLoc = ItemManager.toResource(itemManager.findByName(editedQuery.getName(), editedQuery.getFolderId()));
            boolean canSave = true;

            // A clash counts only when the found entry's id differs from the edited bookmark's, so
            // renaming a bookmark to its own name is not a conflict.
            if (newLoc != null && !editedQuery.getId().toString().equals(newLoc.getMetadata().getId())) {

                // Read-only entries cannot be overwritten; the user is told and nothing is saved.
                if (!EntryLocationRules.canOverwrite(newLoc)) {
                    MessageDialogs.showError(getShell(),
                            "Name already in use",
                            String.format(
                                    "A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\n" +
                                            "overwritten. Please choose a different name or folder.",
                                    bookmark.getLabel(),
                                    editedQuery.getName()
                            ),
                            false
                    );

                    canSave = false;

                } else if (!MessageDialogs.askConfirm(getShell(),
                        "Name already in use",
                        String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?",
                                bookmark.getLabel(),
                                editedQuery.getName()),
                        "Overwrite"
                )) {
                    canSave = false;

                } else {
                    // After the user confirms, the other entry is removed first, and the save goes
                    // ahead only if that removal reports success.
                    canSave = ItemManager.removeAll(List.of(newLoc));

                }
            }

            if (!canSave) {
                return;
            }

            // Save the query into the target location
            result = itemManager.save(bookmark, editedQuery);

            // super.okPressed closes the dialog only after a successful save; on failure the
            // dialog stays open and only a warning is logged.
            if (result.isSaved()) {
                super.okPressed();
            } else {
                Logger.warn("Failed to edit query " + bookmark.getName());
            }
        });
    }

    private void deleteQuery() {

        ItemManager itemManager = bookmark.getItemManager();
        // Without an ItemManager there is nothing to delete from, so the dialog silently stays
        // open.
        if (itemManager == null) {
            return;
        }

        if (!MessageDialogs.confirm(getShell(),
                "Confirm",
                String.format("Are you sure you want to delete the %s?", bookmark.getLabel()),
                "Delete")) {
            return;
        }

        // Delete the query
        if (ItemManager.removeAll(Collections.singletonList(bookmark.getFolderResource()))) {
            // deleted and result are both set before close so callers can read them after the
            // dialog ends.
            deleted = true;
            result = BookmarkEditResult.BOOKMARK_DELETED;
            close();
            return;
        }

        // On failure the dialog stays open and result keeps its previous value.
        Logger.warn("Failed to remove query named " + bookmark.getName());
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(String.format("Edit %s", bookmark.getLabel()));
    }

    public BookmarkEditResult openAndGetResult() {
        // result is read after open returns and holds whatever the save or delete flow last set.
        super.open();
        return result;
    }

    public BookmarkEditResult getResult() {
        return result;
    }

    @Override
    public List getSelectables() {
        return selectables;
    }
}
