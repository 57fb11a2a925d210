/*
 * Modal dialog that lets the user name a bookmark, choose its folder and set options, then saves
 * it. The static showDialog opens it and blocks; only after OK does it copy the chosen name,
 * folder and options onto the bookmark, remove any same-name bookmark found during OK, and save
 * through ItemManager. okPressed checks the folder selection, the name length and name clashes
 * while the widgets still exist, then stores the results in fields that the getters read after
 * close. create builds the widgets and then calls initFields, which preselects the bookmark's
 * folder and fills in the name.
 */
package t3.eldanex.gui.dialogs;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.BookmarkStore;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.schema.CollectionInfo;
import app.resource.ConnectionModel;
import app.resource.ResourceType;
import sharing.invitations.FolderResource;
import t3.model.folders.nodes.SharedFolderNode;
import app.explorer.tree.BookmarkRoot;
import app.explorer.tree.ConnectionRoot;
import t3.model.folders.nodes.ResourceNode;
import t3.model.folders.nodes.RootFolderNode;
import app.explorer.tree.TreeNode;
import app.utils.ItemKind;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import app.utils.gui.TextChangeListener;
import app.utils.gui.ValidatedText;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ModalDialog;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.query.bookmarks.common.BookmarkUtils;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

public class SaveQueryDialog extends ModalDialog {

    /**
     * The bookmark being saved; its folder id and name seed the dialog.
     */
    private final Bookmark query;
    /**
     * Trimmed name text, kept up to date by the name field's change listener.
     */
    private String name = "";
    /**
     * The bookmark with the same name in the chosen folder, if one exists. okPressed sets it, and
     * showDialog removes it before saving.
     */
    private Bookmark savedQuery;
    private ValidatedText nameField;
    /**
     * Starts as the bookmark's folder and is replaced on OK by the folder resolved from the tree
     * selection.
     */
    private UUID folderId;
    /**
     * Checkbox states copied in okPressed, because the widgets are gone once the dialog closes.
     */
    private boolean saveTargetDetails;
    private boolean readOnly;

    private Button saveTargetCheckbox;
    private Button readOnlyCheckbox;

    SavedQueryFolderTree folderTree;

    private final QueryContext queryTypeInfo;
    /**
     * True when target details exist. showDialog passes collectionInfo != null, which enables and
     * checks the save-target checkbox.
     */
    private final boolean hasSourceQuery;
    private final ItemKind queryKind;

    public SaveQueryDialog(Shell parent, Bookmark query, boolean updateNameFromQuery,
                           QueryContext queryTypeInfo, boolean hasSourceQuery) {
        super(parent, "SaveQueryDialog_", true);
        this.query = query;
        this.folderId = query.getFolderId();
        this.queryTypeInfo = queryTypeInfo;
        this.hasSourceQuery = hasSourceQuery;

        if (updateNameFromQuery) {
            name = TextUtils.nullToEmpty(query.getName()).trim();
        }

        this.queryKind = QueryContext.getQueryType(queryTypeInfo);
        setInitialSize(370, 489);
    }

    /**
     * Same as the full overload, with the completion toast shown.
     */
    public static boolean showDialog(Shell shell, Bookmark newBookmark, boolean saveQueryName,
                                     BookmarkSource source, QueryContext queryInfo,
                                     BiConsumer<Bookmark, Boolean> onSave,
                                     CollectionInfo collectionInfo) {
        return showDialog(shell, newBookmark, saveQueryName, source, queryInfo, onSave,
                collectionInfo, true);
    }

    public static boolean showDialog(Shell shell, Bookmark newBookmark, boolean saveQueryName,
                                     BookmarkSource source, QueryContext queryInfo,
                                     BiConsumer<Bookmark, Boolean> onSave,
                                     CollectionInfo collectionInfo, boolean showCompletionToast) {
        SaveQueryDialog dialog = new SaveQueryDialog(shell, newBookmark, saveQueryName,
                queryInfo, collectionInfo != null);
        dialog.setBlockOnOpen(true);

        // open blocks until the dialog closes, because setBlockOnOpen(true) is set. Cancel returns
        // false and leaves the bookmark untouched.
        if (dialog.open() == Window.OK) {
            newBookmark.setName(dialog.getName());
            newBookmark.setFolderId(dialog.getFolderId());

            // Collection info is attached only when the checkbox was enabled and checked at OK
            // time.
            if (dialog.isSaveTargetDetails()) {
                newBookmark.setCollectionInfo(collectionInfo);
            }

            newBookmark.markUpdated();

            // Any same-name bookmark is removed first, including the bookmark itself when it is
            // saved again under its own name. If the removal or the save fails, the method returns
            // false before telemetry, onSave or the toast run.
            boolean saved = true;
            if (dialog.getSavedQuery() != null) {
                saved = ItemManager.removeAll(List.of(dialog.getSavedQuery()));
            }
            if (!saved || !ItemManager.saveBookmark(newBookmark, dialog.isReadOnly())) {
                return false;
            }

            TelemetryLogger.INSTANCE.logBookmarkAdded(queryInfo, source);
            onSave.accept(newBookmark, true);

            if (showCompletionToast) {
                NotificationCenter.instance.show(shell, NotificationType.INFO,
                        newBookmark.getSafeName() + " has been successfully saved.");
            }
            return true;
        }
        return false;
    }

    @Override
    public void create() {
        // super.create builds the dialog area and the buttons. initFields must run after that,
        // because it needs folderTree and nameField.
        super.create();
        initFields();
    }

    private void addLabel(Composite parent, String text) {

        Label separator = new Label(parent, SWT.NONE);
        separator.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).build());
        // The text is a format string: "%s name" becomes, for example, "Query name" when the
        // display name is "Query". Text without %s, such as "Other options", passes through
        // unchanged.
        separator.setText(String.format(text, queryKind.getDisplayName()));

        UiThread.applyHeaderStyle(separator);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(LayoutFactory.create().setMargins(5, 5).setSpacing(10, 10).build());
        container.setLayoutData(GridDataBuilder.createFilling().setGrab(true, true).build());

        // Let Enter traverse unless Ctrl is held
        container.addTraverseListener(e -> {
            if (SWT.TRAVERSE_RETURN == e.detail && (e.stateMask & SWT.CTRL) == 0) {
                e.doit = true;
            }
        });

        createNameField(container, name);
        new Label(container, SWT.HORIZONTAL).
                setLayoutData(GridDataBuilder.createFilling().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
        createFolderArea(container);
        addLabel(container, "Other options");
        createSaveTargetOptions(container);
        // The read-only checkbox is created only when team sharing is on, so readOnlyCheckbox can
        // stay null; later code checks UiThread.isAlive before using it.
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            createReadOnlyOption(container);
        }

        return container;
    }

    public void createNameField(Composite parent, String name) {
        addLabel(parent, "%s name");
        nameField = new ValidatedText(parent, name);
        nameField.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
        nameField.setText(name);

        // Button 0 is the OK/Save button (IDialogConstants.OK_ID). A name that is empty after
        // trimming, such as "   ", disables it.
        nameField.addChangeListener((TextChangeListener) () -> {
            this.name = nameField.getOptionalValue().orElse("").trim();
            if (this.name.isEmpty()) {
                getButton(0).setEnabled(false);
            } else {
                getButton(0).setEnabled(true);
            }
        });
    }

    private void createFolderArea(Composite parent) {
        addLabel(parent, "%s location");

        Composite tableContainer = new Composite(parent, SWT.NONE);
        tableContainer.setLayoutData(GridDataBuilder.createFilling().setGrab(true, true).build());
        tableContainer.setLayout(LayoutFactory.create().setSpacing(0,0).setPadding(0,0,0,0).setMargins(-1, 0).build());
        ToolBar tb = WidgetFactory.toolBarFactory.createToolBar(tableContainer);
        tb.setLayoutData(GridDataBuilder.createFilling().setGrab(true, false).build());

        ToolItem addItem = new ToolItem(tb, SWT.PUSH);
        addItem.setText("&Add new folder");
        addItem.setImage(IconManager.getIcon(IconKey.Add));

        // Gets this dialog and the parent composite so the new-folder action can work on them.
        addItem.addSelectionListener(new NewFolderListener(this, parent));

        folderTree = new SavedQueryFolderTree(tableContainer, queryTypeInfo);
        // Each change in the tree selection updates whether the read-only option applies.
        folderTree.setSelectionHandler(this::updateReadOnlyState);
    }

    private void updateReadOnlyState(TreeNode node) {

        if (UiThread.isAlive(readOnlyCheckbox)) {

            // No folder selected, or a node inside the user's own resources, disables read-only;
            // any other node enables it.
            if (node == null) {
                readOnlyCheckbox.setEnabled(false);
            } else {
                readOnlyCheckbox.setEnabled(!node.isInMyResources());
            }
        }
    }

    // Appends "(n)" to the name until no bookmark of that name exists in the folder
    final String uniqueName(UUID folder, String s) {
        // Example: if "Report" and "Report(1)" exist in the folder, the loop tries "Report(1)" and
        // then returns "Report(2)". The suffix is added with no space, and a name that is free is
        // returned trimmed but otherwise unchanged.
        String result = s.trim();
        Bookmark existing = ItemManager.repository.findByName(result, folder);

        if (existing != null) {

            int idx = 0;
            String candidate;

            do {
                idx++;
                candidate = result + "(" + idx + ")";
            } while (ItemManager.repository.findByName(candidate, folder) != null);

            result = candidate;
        }

        return result;
    }

    private void createSaveTargetOptions(Composite parent) {

        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(LayoutFactory.create().setSpacing(0,0).setNumColumns(2).build());

        saveTargetCheckbox = new Button(comp, SWT.CHECK);
        saveTargetCheckbox.setText("Save target details");
        // Disabled and unchecked when there are no target details, so okPressed then always
        // records false.
        saveTargetCheckbox.setEnabled(hasSourceQuery);
        saveTargetCheckbox.setSelection(hasSourceQuery);

        final String text;

        // The help text depends on the type: SCRIPT resources describe server, database and
        // collection names, and other types describe collection and SQL names.
        if (query.getResourceType() == ResourceType.SCRIPT) {
            text = "Adds the server name to the query, and optionally the database and " +
                    "collection name.";
        } else {
            text = "Adds the collection name to the query. For SQL queries, the database name is " +
                    "added to the query, and optionally the table or view name.";
        }

        UiThread.addHelpText(comp, text);
    }

    private void createReadOnlyOption(Composite parent) {

        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(LayoutFactory.create().setSpacing(0,0).setNumColumns(2).build());

        readOnlyCheckbox = new Button(comp, SWT.CHECK);
        // queryKind is formatted through its string form here, while addLabel uses getDisplayName.
        readOnlyCheckbox.setText(String.format("Make %s read-only", queryKind));

        final String helpText = String.format("%s saved in shared folders can be set as " +
                "read-only so that they can only be overwritten by the user who locked them " +
                "(as long as they're still an editor or manager) or a manager of the folder. Any " +
                "user allowed to overwrite a read-only %s will be prompted to confirm any " +
                "changes before overwriting.", queryKind.getPluralName(), queryKind);

        UiThread.addHelpText(comp, helpText);
    }

    protected void initFields() {

        // The folder stored on the bookmark is looked up. If it no longer resolves, the default
        // folder is created and selected instead.
        if (query != null) {

            FolderEntry entry = (FolderEntry)ItemManager.repository.findById(folderId);

            if (entry == null) {
                entry = ItemManager.createDefaultFolder();
            }

            folderTree.selectFolder(entry, false);
        }

        // The name is set again after the widgets are built and focus goes to the field, so the
        // user can type at once.
        if (!UiThread.isDisposed(nameField)) {
            nameField.setText(TextUtils.nullToEmpty(name));
            nameField.setFocus();
        }
    }


    /**
     * Maps a tree node to its folder UUID. The root node, and its saved queries node, map to the
     * store root folder. A connection maps to its connection's folder. A folder resource maps to
     * its own id, and any other resource maps to its parent id. The result is null when nothing
     * resolves.
     */
    final UUID folderIdOf(TreeNode treenode) {
        String temp = null;

        // A BookmarkRoot is replaced by its parent, so the ConnectionRoot branch below handles it.
        if (treenode instanceof BookmarkRoot) {
            treenode = treenode.getParent();
        }
        if (treenode instanceof ConnectionRoot) {
            ConnectionRoot parent = (ConnectionRoot)treenode;

            if (parent instanceof RootFolderNode) {
                temp = ItemManager.getRootFolder().getIdString();
            } else if (parent instanceof SharedFolderNode connection) {
                // SharedFolderNode results come from the folder registered for the connection's
                // id.
                temp = ItemManager.findFolderFor(connection.getConnectionId()).getIdString();
            }
        } else if (treenode instanceof ResourceNode node) {
            FolderResource resource = node.getResource();

            if (resource != null) {

                if (node.isFolder()) {
                    temp = resource.getMetadata().getResourceId();
                } else {
                    temp = resource.getMetadata().getParentId();
                }
            }
        }

        // Any node type not matched above leaves temp null, so the result is null. A malformed id
        // string makes UUID.fromString throw IllegalArgumentException.
        return temp == null ? null : UUID.fromString(temp);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only the button order changes by platform: Save comes first on Windows and last
        // elsewhere, and it is the default button in both cases.
        if (OperatingSystem.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(String.format("Save %s", queryKind));
    }

    @Override
    protected void okPressed() {

        // Without a selected folder, the error is shown and the dialog stays open.
        if (folderTree.getSelectedNode() == null) {
            MessageDialogs.showError(getShell(), "No Folder Selection",
                    String.format("Please select a folder location to save %s.", queryKind));
            return;
        }

        this.folderId = folderIdOf(this.folderTree.getSelectedNode());

        // The lookup runs before the length check. If the name is too long, the dialog stays open
        // and the next OK runs this lookup again.
        savedQuery = query.getItemManager().findByName(name, folderId);
        // Names longer than 125 characters after trimming are refused; a name of exactly 125 is
        // accepted.
        if (name.trim().length() > 125) {
            MessageDialogs.showError(AppWindow.getShell(), String.format("%s name is too long",
                    queryKind.value()), BookmarkUtils.getNameLengthHint(queryKind.value()));
            return;
        }

        if (savedQuery != null) {

            // A same-name match with the same id is the bookmark being saved again, so no warning
            // is shown. A different bookmark is blocked if it is read-only; otherwise the user is
            // asked whether to overwrite it.
            if (!query.getId().toString().equals(savedQuery.getIdString())) {

                if (BookmarkUtils.isReadOnly(savedQuery)) {
                    MessageDialogs.showMessage(getShell(), "Name already in use",
                            String.format("A %s of this type named \"%s\" already exists and is " +
                                    "set to read-only, so it can't be\noverwritten. Please choose " +
                                    "a different name or folder.", queryKind, name), false);
                    return;
                }

                if (!MessageDialogs.askYesNo(getShell(), "Name already in use",
                        String.format("A %s of this type named \"%s\" already exists. " +
                                "Do you want to overwrite it?", queryKind, name))) {
                    return;
                }
            }
        }

        // Checkbox states are read before super.okPressed closes the dialog. A disabled checkbox
        // counts as false even if it is checked, and read-only is also false when that checkbox
        // was never created.
        this.saveTargetDetails = saveTargetCheckbox.getEnabled() && saveTargetCheckbox.getSelection();
        this.readOnly = UiThread.isAlive(readOnlyCheckbox) &&
                readOnlyCheckbox.getEnabled() && readOnlyCheckbox.getSelection();
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        super.cancelPressed();
    }

    public String getName() {
        return name;
    }

    public UUID getFolderId() {
        return folderId;
    }

    public Bookmark getSavedQuery() {
        return savedQuery;
    }

    public boolean isSaveTargetDetails() {
        return saveTargetDetails;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
