/*
 * Shows a details view for whichever item is selected in a resource tree. An outer StackLayout
 * switches between a message panel and a main panel. The main panel holds a header row (icon,
 * name, description) above an inner stack of three panels: resource rows, shared-folder
 * membership, and a fixed saved-query note. setTopResource picks the inner panel from the node
 * type. updateFolder and showItem fill the header and rows, with shared-folder members fetched off
 * the UI thread and applied back on it. showMessage swaps to the message panel until
 * setTopResource is called again.
 */
package t3.eldanex.gui.dialogs;

import com.google.common.base.Joiner;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.account.AccountManager;
import t3.eldanex.gui.aggregation.AggregationBookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.intellishell.ScriptBookmark;
import app.eldanex.gui.sqltab.SqlBookmarkEntry;
import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.ResourceKey;
import app.explorer.tree.SharedFolderRoot;
import app.explorer.tree.TreeNode;
import app.resource.ConnectionModel;
import t3.sync.SharedFolder;
import t3.resource.ShareRole;
import app.elderex.EldeRexApi;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import sharing.invitations.FolderResource;
import t3.utils.collectionview.QueryBookmark;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.time.TimeUtils;

public class FolderDetails extends Composite {
    /**
     * Drives contentHost and chooses between mainPanel and infoPanel; detailsHost has its own,
     * separate StackLayout, which is reached only through detailsHost.getLayout().
     */
    private StackLayout stackLayout;
    private Composite contentHost;
    private Composite infoPanel;
    private Label infoLabel;
    private Label iconLabel;
    private Label nameLabel;
    /**
     * Gets no layout data of its own, so it takes the header grid's defaults; only updateHeader
     * and updateHeaderIcon set its text.
     */
    private Label descriptionLabel;
    /**
     * The status, created-on, created-by and last-modified-by fields are assigned only when the
     * team-sharing flag is on in buildInfoRows, so with the flag off they stay null.
     */
    private Label createdByLabel;
    private Label statusLabel;
    private Label statusIconLabel;
    private Label createdOnLabel;
    private Label lastModifiedOnLabel;
    private Label lastModifiedByLabel;
    private Label extraLabel;
    private Composite mainPanel;
    /**
     * Public and resized by resizeDetails; its layout must stay a StackLayout because
     * setTopResource casts it back to one.
     */
    public Composite detailsHost;
    private Composite sharedFolderPanel;
    private Composite localFolderPanel;
    private Composite scriptPanel;
    /**
     * Managers, date, members and the link live on the shared-folder panel and are written only by
     * the UI-thread callback in loadMembers.
     */
    private Label managersLabel;
    private Label creationDateLabel;
    private Label teamMembersLabel;
    private Link editMembersLink;
    /**
     * Fetched once from the JFace font registry and reused by the title labels across every panel.
     */
    Font boldFont = JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont");
    /**
     * Holds the shared folder last requested in loadMembers; the async callback compares against
     * it by identity to drop stale replies.
     */
    SharedFolder currentResource;
    /**
     * Both link texts use the same href, so the selection listener sees the same target either
     * way; only the visible wording changes with whether the folder is selectable.
     */
    private final String addEditMembersText = "<a href=\"edit-members\">Add/Edit members</a>";
    private final String viewMembersText = "<a href=\"edit-members\">View members</a>";

    /**
     * Style 0 means no extra SWT style bits; the composite fills and grabs its parent's space,
     * then init builds every child before the constructor returns.
     */
    public FolderDetails(Composite owner) {
        super(owner, 0);
        setLayout(LayoutFactory.gridLayout()
                .columns(1)
                .padding(8, 8, 5,8)
                .build());
        setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, true)
                .build());
        // Every repaint is handed to UiThread.paint with this composite, in addition to normal
        // child painting.
        addPaintListener(e -> UiThread.paint(e.gc, this));
        init();
    }

    /**
     * Must run before any other method, since setTopResource, showMessage and the update methods
     * all use the panels and layouts it creates.
     */
    public void init() {
        stackLayout = new StackLayout();
        contentHost = new Composite(this, SWT.NONE);
        contentHost.setLayout(stackLayout);
        contentHost.setLayoutData(GridDataBuilder.newFillGridData()
                .grab(true, true)
                .build());
        // The details panel is built before the info panel, so detailsHost and its StackLayout
        // already exist when setTopResource runs at the end of init.
        buildDetailsPanel(contentHost);
        buildInfoPanel(contentHost);
        // Passing null ends with mainPanel on top and the resource-rows panel in front, giving the
        // panel a first view before any selection.
        setTopResource(null);
    }

    /**
     * Lays out an info icon, a fixed heading and a wrapping text label in one column; only
     * infoLabel is kept in a field because showMessage rewrites it.
     */
    private void buildInfoPanel(Composite owner) {
        infoPanel = new Composite(owner, SWT.NONE);
        infoPanel.setLayout(LayoutFactory.compactGridLayout()
                .spacing(8, 8)
                .margins(16, 16)
                .build());
        infoPanel.setLayoutData(GridDataBuilder.newFillGridData()
                .grab(true, true)
                .build());
        // This local label shadows the iconLabel field, so the field keeps pointing at the header
        // icon built in buildHeaderRow.
        Label iconLabel = new Label(infoPanel, SWT.NONE);
        iconLabel.setLayoutData(GridDataBuilder.newFillGridData()
                .grab(true, false)
                .alignment(SWT.CENTER, SWT.TOP)
                .build());
        iconLabel.setImage(IconManager.getIcon(IconKey.Info));

        Label messageLabel = new Label(infoPanel, SWT.NONE);
        messageLabel.setLayoutData(GridDataBuilder.newFillGridData()
                .grab(true, false)
                .alignment(SWT.CENTER, SWT.TOP)
                .build());
        messageLabel.setText("Info is not available");

        // SWT.WRAP together with the vertical grab lets long messages wrap inside the panel
        // instead of widening it.
        infoLabel = new Label(infoPanel, SWT.WRAP);
        infoLabel.setLayoutData(GridDataBuilder.newFillGridData()
                .grab(true, true)
                .alignment(SWT.BEGINNING, SWT.TOP)
                .build());
        infoLabel.setText("");
    }

    /**
     * Builds the header row first and then detailsHost below it, so the header stays above
     * whichever inner panel is showing.
     */
    private void buildDetailsPanel(Composite owner) {
        mainPanel = new Composite(owner, SWT.NONE);
        mainPanel.setLayout(LayoutFactory.gridLayout()
                .spacing(0, 0)
                .build());
        mainPanel.setLayoutData(GridDataBuilder.newFillGridData()
                .grab(true, true)
                .build());
        // The resize listener is given this component rather than mainPanel, so it can reach the
        // fields of the whole details view.
        mainPanel.addControlListener(new ControlResizeAdapter(this));
        buildHeaderRow(mainPanel);
        // Scrolling is set on mainPanel; resizeDetails later reads mainPanel's vertical bar to
        // take its width away from the details area.
        UiThread.configureScrolling(mainPanel);

        detailsHost = new Composite(mainPanel, SWT.NONE);
        detailsHost.setLayoutData(GridDataBuilder.newFillGridData()
                .grab(true, true)
                .alignment(SWT.FILL, SWT.FILL)
                .build());

        // All three panels are children of detailsHost; its StackLayout shows only one, so
        // building order does not affect which one appears.
        localFolderPanel = buildDefaultPanel(detailsHost);
        sharedFolderPanel = buildSharedPanel(detailsHost);
        scriptPanel = buildQueryPanel(detailsHost);

        // This local variable shadows the stackLayout field; it is later reached only through
        // detailsHost.getLayout().
        StackLayout stackLayout = new StackLayout();
        detailsHost.setLayout(stackLayout);
        stackLayout.topControl = localFolderPanel;
    }

    /**
     * Holds the rows from buildInfoRows in a compact single-column grid, so each bold title sits
     * directly above its value.
     */
    private Composite buildDefaultPanel(Composite owner){
        Composite composite = new Composite(owner, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());
        composite.setLayout(LayoutFactory.compactGridLayout()
                .margins(5, 5)
                .build());
        buildInfoRows(composite);
        return composite;
    }

    /**
     * Each bold title is followed by a value label in one column; "Unavailable" and "Me" are
     * placeholders until the loadMembers callback replaces them.
     */
    private Composite buildSharedPanel(Composite owner) {
        Composite composite = new Composite(owner, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.newGridData()
                .grab(true, false)
                .build());
        composite.setLayout(LayoutFactory.compactGridLayout()
                .margins(5, 5)
                .build());

        // This local createdOnLabel shadows the field; the field belongs to the resource-rows
        // panel, while this panel's date goes to creationDateLabel.
        Label createdOnLabel = new Label(composite, SWT.NONE);
        createdOnLabel.setText("Created on");
        createdOnLabel.setFont(boldFont);
        createdOnLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        creationDateLabel = new Label(composite, SWT.NONE);
        creationDateLabel.setText("Unavailable");
        creationDateLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());


        Label folderManagersLabel = new Label(composite, SWT.NONE);
        folderManagersLabel.setText("Folder managers");
        folderManagersLabel.setFont(boldFont);
        folderManagersLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        // Wrapping lets a long comma-joined manager list spread over several lines instead of
        // widening the panel.
        managersLabel = new Label(composite, SWT.WRAP);
        managersLabel.setText("Me");
        managersLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        Label teamMembersLabelTitle = new Label(composite, SWT.NONE);
        teamMembersLabelTitle.setText("Team members");
        teamMembersLabelTitle.setFont(boldFont);
        teamMembersLabelTitle.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        teamMembersLabel = new Label(composite, SWT.WRAP);
        teamMembersLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        editMembersLink = new Link(composite, SWT.NONE);
        editMembersLink.setText(addEditMembersText);
        // Clicks are handled by a listener that receives this component, so it can read
        // currentResource and the other fields.
        editMembersLink.addSelectionListener(new ManageAccessListener(this));
        return composite;
    }


    /**
     * Two non-equal columns: the icon sits in the first with span(1, 3), and the name and
     * description go into the second. The icon starts as the aggregation image until updateHeader
     * or updateHeaderIcon replaces it.
     */
    private void buildHeaderRow(Composite owner) {
        Composite iconAndName = new Composite(owner, SWT.NONE);
        iconAndName.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        iconAndName.setLayout(LayoutFactory.compactGridLayout()
                        .equalWidth(false)
                        .columns(2)
                        .margins(5, 5)
                .build());
        iconLabel = new Label(iconAndName, SWT.NONE);
        iconLabel.setImage(IconManager.getIcon(IconKey.GlobalToolBarAggregation));
        iconLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(SWT.CENTER, SWT.CENTER)
                .span(1, 3)
                .build());
        nameLabel = new Label(iconAndName, SWT.WRAP);
        nameLabel.setFont(boldFont);
        nameLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.CENTER)
                .span(1, 2)
                .grab(true, true).build());

        descriptionLabel = new Label(iconAndName, SWT.WRAP);
    }

    /**
     * A static panel for saved queries: a wrapping explanation, then a "Created by" title with the
     * fixed value "Automatic"; none of its labels are kept in fields.
     */
    private Composite buildQueryPanel(Composite owner) {

        Composite composite = new Composite(owner, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.newFillGridData()
                .grab(true, false)
                .build());
        composite.setLayout(LayoutFactory.gridLayout()
                .margins(5, 5)
                .build());

        Label queryDescriptionLabel = new Label(composite, SWT.WRAP);
        queryDescriptionLabel.setText("This folder stores your saved queries locally." +
                "\n\n" +
                "To share your resources with your team or with other users, create a new shared folder" +
                " or send them using Quick Share.");
        queryDescriptionLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());
        Label createDescriptionLabel = new Label(composite, SWT.NONE);
        createDescriptionLabel.setText("Created by");
        createDescriptionLabel.setFont(boldFont);
        createDescriptionLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());
        Label automaticLabel = new Label(composite, SWT.NONE);
        automaticLabel.setText("Automatic");
        automaticLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());
        return composite;
    }

    /**
     * The outer stack always returns to mainPanel, which undoes showMessage. The inner panel
     * follows the node type: ResourceKey gives the resource rows, SharedFolderRoot the membership
     * panel, SavedQueryNode the query note, and null the resource rows. Any other non-null type
     * leaves the inner panel as it was.
     */
    public void setTopResource(TreeNode node){
        stackLayout.topControl = mainPanel;
        // This local variable shadows the field; from here on, stackLayout means the inner
        // detailsHost stack.
        StackLayout stackLayout = (StackLayout) detailsHost.getLayout();
        if (node != null) {
            if (node instanceof ResourceKey) {
                stackLayout.topControl = localFolderPanel;
            } else if (node instanceof SharedFolderRoot) {
                stackLayout.topControl = sharedFolderPanel;
            } else if (node instanceof app.explorer.tree.SavedQueryNode) {
                stackLayout.topControl = scriptPanel;
            }
        } else {
            // Default/fallback view
            stackLayout.topControl = localFolderPanel;
        }

        // Always refresh the layout
        contentHost.layout(true, true);
    }

    // Fits the details area to the visible width, leaving room for a vertical scrollbar
    final void resizeDetails() {
        int scrollbarWidth = 0;
        // On Mac the scrollbar width is not subtracted; elsewhere a visible bar's width is taken
        // off. For example, a width of 400 with a 15-pixel bar gives 400 - 2 - 15 = 383.
        if (!OperatingSystem.isMac() &&
                mainPanel.getVerticalBar() != null &&
                mainPanel.getVerticalBar().isVisible()) {
            scrollbarWidth = mainPanel.getVerticalBar().getSize().x;
        }
        int width = this.getSize().x;
        // computeSize(-1, -1) passes SWT.DEFAULT for both hints, so the height is detailsHost's
        // preferred height at its current content.
        this.detailsHost.setSize(width - 2 - scrollbarWidth,
                this.detailsHost.computeSize(-1, -1).y);
        this.detailsHost.layout(true, true);
    }

    /**
     * Row order is status, created on, created by, last modified on, last modified by. With the
     * team-sharing flag off, only the last-modified-on pair is built, and the other value fields
     * stay null for updateDetails to skip.
     */
    private void buildInfoRows(Composite owner) {
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            Label statusDescription = new Label(owner, SWT.NONE);
            statusDescription.setText("Status");
            statusDescription.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
            statusDescription.setLayoutData(GridDataBuilder.newGridData()
                    .alignment(GridData.FILL, GridData.FILL)
                    .grab(true, false)
                    .build());
            // A nested two-column grid keeps the status icon and text on one line; updateDetails
            // hides the icon by excluding it from this grid.
            Composite statusComposite = new Composite(owner, SWT.NONE);
            statusComposite.setLayout(LayoutFactory.gridLayout()
                    .columns(2)
                    .build());
            statusIconLabel = new Label(statusComposite, SWT.NONE);
            statusIconLabel.setImage(IconManager.getIcon(IconKey.SliderDotEnabled));
            statusIconLabel.setLayoutData(GridDataBuilder.newGridData()
                    .alignment(GridData.FILL, GridData.FILL)
                    .grab(true, false)
                    .build());
            statusLabel = new Label(statusComposite, SWT.NONE);
            statusLabel.setText("Ready");
            statusLabel.setLayoutData(GridDataBuilder.newGridData()
                    .alignment(GridData.FILL, GridData.FILL)
                    .grab(true, false)
                    .build());

            Label oldestDescriptionLabel = new Label(owner, SWT.NONE);
            oldestDescriptionLabel.setText("Created on");
            oldestDescriptionLabel.setFont(boldFont);
            oldestDescriptionLabel.setLayoutData(GridDataBuilder.newGridData()
                    .alignment(GridData.FILL, GridData.FILL)
                    .grab(true, false)
                    .build());

            // Assigns the field read by updateDetails; the same-named label in buildSharedPanel is
            // local and unrelated.
            createdOnLabel = new Label(owner, SWT.NONE);
            createdOnLabel.setLayoutData(GridDataBuilder.newGridData()
                    .alignment(GridData.FILL, GridData.FILL)
                    .grab(true, false)
                    .build());

            Label createdByDescriptionLabel = new Label(owner, SWT.NONE);
            createdByDescriptionLabel.setText("Created by");
            createdByDescriptionLabel.setFont(boldFont);
            createdByDescriptionLabel.setLayoutData(GridDataBuilder.newGridData()
                    .alignment(GridData.FILL, GridData.FILL)
                    .grab(true, false)
                    .build());

            createdByLabel = new Label(owner, SWT.NONE);
            createdByLabel.setLayoutData(GridDataBuilder.newGridData()
                    .alignment(GridData.FILL, GridData.FILL)
                    .grab(true, false)
                    .build());
        }
        // Built whatever the flag, so lastModifiedOnLabel is the only value field in this panel
        // that is always created.
        Label lastModifiedOnDescriptionLabel = new Label(owner, SWT.WRAP);
        lastModifiedOnDescriptionLabel.setText("Last modified on");
        lastModifiedOnDescriptionLabel.setFont(boldFont);
        lastModifiedOnDescriptionLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());
        lastModifiedOnLabel = new Label(owner, SWT.WRAP);
        lastModifiedOnLabel.setLayoutData(GridDataBuilder.newGridData()
                .alignment(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());

        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            Label lastModifiedByDescriptionLabel = new Label(owner, SWT.NONE);
            lastModifiedByDescriptionLabel.setText("Last modified by");
            lastModifiedByDescriptionLabel.setFont(boldFont);
            lastModifiedByDescriptionLabel.setLayoutData(GridDataBuilder.newGridData()
                    .alignment(GridData.FILL, GridData.FILL)
                    .grab(true, false)
                    .build());

            lastModifiedByLabel = new Label(owner, SWT.NONE);
            lastModifiedByLabel.setLayoutData(GridDataBuilder.newGridData()
                    .alignment(GridData.FILL, GridData.FILL)
                    .grab(true, false)
                    .build());
        }
    }

    /**
     * Only a SharedFolderRoot triggers work; any other root does nothing here. The share list is
     * fetched with CompletableFuture.supplyAsync on the common fork-join pool, then split into all
     * members and managers before moving back to the UI thread.
     */
    private void loadMembers(ConnectionRoot connectionRoot) {
        if (connectionRoot instanceof SharedFolderRoot) {
            SharedFolder sharedFolder = ((SharedFolderRoot) connectionRoot).getResource();
            // Remembered so the async callback reads the most recently requested folder; a slower
            // reply for an earlier folder is dropped once a newer one has been requested.
            currentResource = sharedFolder;
            // The folder id is sent as its hex string form.
            CompletableFuture.supplyAsync(() -> EldeRexApi.getFolderShares(
                    sharedFolder.getId().toHexString()
            )).thenAccept(teamMembers -> {
                List<String> manager = new ArrayList<>();
                List<String> members = new ArrayList<>();
                teamMembers.forEach(member -> {
                    // Each member shows its name, or its email when the name is null or empty.
                    members.add(member.getName() == null || member.getName().isEmpty() ?
                            member.getEmail() : member.getName());
                    // Only ADMIN roles are listed as managers, with a fixed placeholder when both
                    // name and email are missing.
                    if (member.getRole().equals(ShareRole.ADMIN)) {
                        manager.add(member.getName() == null || member.getName().isEmpty() ?
                                member.getEmail() == null ? "popeye" : member.getEmail() :
                                member.getName());
                    }
                });
                // Widget updates must run on the SWT UI thread, so the result is posted through
                // sharedFolderPanel.
                UiThread.runOnUiThread(sharedFolderPanel, (Runnable) () -> {
                    // The identity check drops a reply for a folder that is no longer the latest
                    // request, so an older, slower fetch cannot overwrite a newer one.
                    if (currentResource != sharedFolder) {
                        return;
                    }
                    if (!UiThread.isDisposed(creationDateLabel) && currentResource.getId() != null) {
                        // getTimestamp is read as seconds since the epoch and converted to an
                        // Instant for display.
                        Instant instant = Instant.ofEpochSecond(currentResource.getId().getTimestamp());
                        creationDateLabel.setText(TimeUtils.formatTimestamp(instant));
                    }
                    // An empty list joins to an empty string, so with no shares the member and
                    // manager labels go blank and the "Me" placeholder is replaced.
                    String membersText = Joiner.on(", ").join(members);
                    String managerText = Joiner.on(", ").join(manager);

                    teamMembersLabel.setText(membersText);
                    managersLabel.setText(managerText);
                    editMembersLink.setText(connectionRoot.isSelectable() ? addEditMembersText : viewMembersText);

                    // Relayout of this whole composite, since wrapped label text may change the
                    // panel's height.
                    layout(true, true);
                });
            });
        }
    }

    /**
     * The header is filled at once on the calling thread, while the member details arrive later
     * through loadMembers' async callback.
     */
    public void updateFolder(ConnectionRoot connectionRoot) {
        updateHeader(connectionRoot);
        loadMembers(connectionRoot);
    }

    /**
     * A resource with an owner is treated as shared, which changes the fallback texts in
     * updateDetails; a null resource switches to the message panel instead. layout(true) here is
     * not recursive.
     */
    public void showItem(ResourceKey info) {
        ConnectionModel resource = (ConnectionModel) info.getResource();
        if (resource != null) {
            boolean sharedFolder = resource.getOwner() != null;
            updateHeaderIcon(resource);
            updateDetails(info, resource, sharedFolder);
        } else {
            showMessage("Resource info is unavailable");
        }
        layout(true);
    }

    /**
     * Each label is written only if it exists and is not disposed; the fallback wording depends on
     * whether the item is shared.
     */
    private void updateDetails(ResourceKey info, FolderResource resource, boolean isSharedResource) {
        if (!UiThread.isDisposed(createdOnLabel)) {
            createdOnLabel.setText(resource.getCreatedAt() != null ? TimeUtils.formatTimestamp(resource.getCreatedAt()) : "Unavailable");
        }
        if (!UiThread.isDisposed(createdByLabel) && resource instanceof ConnectionModel) {
            ConnectionModel connection = (ConnectionModel) resource;
            // Uses the creator's display name when there is one, otherwise "Unavailable" for a
            // shared item or "Me" for a local one.
            createdByLabel.setText(connection.getCreator() != null ? connection.getCreator().getDisplayName() :
                    isSharedResource ? "Unavailable" : "Me");
        }
        // The raw Pair holds an Instant first and a modifier String second, and it may itself be
        // null.
        Pair temp = findLatestModified(info);
        if (!UiThread.isDisposed(lastModifiedOnLabel)) {
            lastModifiedOnLabel.setText(temp != null &&
                    temp.getFirst() != null ?
                    TimeUtils.formatTimestamp((Instant) temp.getFirst()) : "Unavailable");
        }
        if (!UiThread.isDisposed(lastModifiedByLabel)) {
            // A modifier equal to the current user's email shows "Me", any other modifier shows as
            // given. With no modifier, a local file or non-empty local folder shows "Me", while an
            // empty folder or a shared item shows "Unavailable".
            lastModifiedByLabel.setText(temp != null && temp.getSecond() != null ?
                    ((String) temp.getSecond()).equals(AccountManager.INSTANCE.getCurrentUserEmail()) ? "Me" :
                            (String) temp.getSecond() :
                    !isSharedResource && (!info.isFolder() || !info.getChildren().isEmpty()) ? "Me" : "Unavailable");
        }
        // A lock shows "Locked" with a lock icon; an unlocked folder shows "Unavailable" with no
        // icon; anything else shows "Ready" with a dot icon.
        if (!UiThread.isDisposed(statusLabel) && !UiThread.isDisposed(statusIconLabel)) {
            FolderResource itemResource = info.getResource();
            if (itemResource instanceof ConnectionModel && ((ConnectionModel) itemResource).getLock() != null) {
                statusLabel.setText("Locked");
                statusIconLabel.setImage(IconManager.getIcon(IconKey.LockLocked));
                ((GridData) statusIconLabel.getLayoutData()).exclude = false;
                statusIconLabel.setVisible(true);
            } else if (info.isFolder()) {
                statusIconLabel.setImage(null);
                statusLabel.setText("Unavailable");
                ((GridData) statusIconLabel.getLayoutData()).exclude = true;
                statusIconLabel.setVisible(false);
            } else {
                statusLabel.setText("Ready");
                statusIconLabel.setImage(IconManager.getIcon(IconKey.SliderDotEnabled));
                ((GridData) statusIconLabel.getLayoutData()).exclude = false;
                statusIconLabel.setVisible(true);
            }
            // The status composite is laid out again so the excluded or restored icon changes the
            // row at once.
            statusIconLabel.getParent().layout(true, true);
        }
    }

    // Returns the most recent modification time and author found in the item and its descendants
    private Pair findLatestModified(ResourceKey info){
        Pair temp = null;
        // Walks the tree depth-first and skips children that are not ResourceKey; an empty folder
        // returns null. For a folder with file children whose times are 5 and then 9, the second
        // replaces the first since 5 < 9, and a later child with a null time does not replace it.
        if (info.isFolder()){
            for (TreeNode node: info.getChildren()){
                if (node instanceof ResourceKey){
                    ResourceKey current = (ResourceKey) node;
                    if (current.isFolder()){
                        Pair folderPair = findLatestModified(current);
                        // The first child result is taken even if it is null or has a null time,
                        // and a later folder result replaces it only when it has a time that is
                        // newer, or the kept pair has no time.
                        if (temp == null || (folderPair != null && folderPair.getFirst() != null && (temp.getFirst() == null || ((Instant)temp.getFirst()).compareTo((Instant)folderPair.getFirst()) < 0))){
                            temp = folderPair;
                        }
                    }
                    else {
                    Instant instant = current.getConnectionInfo().getModifiedAt();
                    String user = current.getConnectionInfo().getModifiedBy();
                        // A first file child with a null time is still kept as Pair(null, user),
                        // and any later child that has a time replaces it.
                        if (temp == null || (instant != null && (temp.getFirst() == null ||
                                ((Instant)temp.getFirst()).compareTo(instant) < 0))){
                            temp = new Pair(instant, user);
                        }
                    }
                }
            }
        }
        else {
            // A non-folder item returns its own modification time and modifier, either of which
            // may be null.
            temp = new Pair(info.getConnectionInfo().getModifiedAt(),
                    info.getConnectionInfo().getModifiedBy());
        }
        return temp;
    }

    /**
     * Only two header kinds are used: a SharedFolderRoot gets the shared-folder icon and
     * description, and every other root gets the local-folder ones. A null name shows
     * "unavailable".
     */
    private void updateHeader(ConnectionRoot connectionRoot) {
        if (UiThread.isDisposed(iconLabel) || UiThread.isDisposed(descriptionLabel)) {
            return;
        }
        if (connectionRoot instanceof SharedFolderRoot) {
            iconLabel.setImage(IconManager.getIcon(QueryKind.SHARED_FOLDER.getIconType()));
            descriptionLabel.setText(QueryKind.SHARED_FOLDER.getDescription());
            nameLabel.setText(connectionRoot.getName() != null ? connectionRoot.getName() : "unavailable");
        } else {
            iconLabel.setImage(IconManager.getIcon(QueryKind.LOCAL_FOLDER.getIconType()));
            descriptionLabel.setText(QueryKind.LOCAL_FOLDER.getDescription());
            nameLabel.setText(connectionRoot.getName() != null ? connectionRoot.getName() : "unavailable");
        }
    }

    /**
     * The resource's specific type is tested in order against collection, script, aggregation, SQL
     * and folder types. If none match, the previous icon and description stay, but the name is
     * still updated.
     */
    private void updateHeaderIcon(FolderResource resource) {
        if (UiThread.isDisposed(iconLabel) || UiThread.isDisposed(descriptionLabel)) {
            return;
        }
        if (QueryBookmark.queryType().equals(resource.getMetadata().getSpecificType())) {
            iconLabel.setImage(IconManager.getIcon(QueryKind.COLLECTION.getIconType()));
            descriptionLabel.setText(QueryKind.COLLECTION.getDescription());
        } else if (ScriptBookmark.getScriptType().equals(resource.getMetadata().getSpecificType())) {
            iconLabel.setImage(IconManager.getIcon(QueryKind.SCRIPT.getIconType()));
            descriptionLabel.setText(QueryKind.SCRIPT.getDescription());
        } else if (AggregationBookmark.queryType().equals(resource.getMetadata().getSpecificType())) {
            iconLabel.setImage(IconManager.getIcon(QueryKind.AGGREGATION.getIconType()));
            descriptionLabel.setText(QueryKind.AGGREGATION.getDescription());
        }
        else if (SqlBookmarkEntry.queryType()
                .equals(resource.getMetadata().getSpecificType())) {
            iconLabel.setImage(IconManager.getIcon(QueryKind.SQL.getIconType()));
            descriptionLabel.setText(QueryKind.SQL.getDescription());
        }
        else if (FolderEntry.getEntryType()
                .equals(resource.getMetadata().getSpecificType())) {
            iconLabel.setImage(IconManager.getIcon(QueryKind.FOLDER.getIconType()));
            descriptionLabel.setText(QueryKind.FOLDER.getDescription());
        }
        if (!UiThread.isDisposed(nameLabel)) {
            nameLabel.setText(resource.getName() != null ? resource.getName() : "unavailable");
        }
    }

    /**
     * A blank message shows only the default prompt; otherwise the message comes first, then a
     * newline and the prompt. The outer stack then switches to the info panel until setTopResource
     * brings mainPanel back.
     */
    public void showMessage(String msg) {
        String defaultMsg = "Select a saved query or script to see the details.";
        if (StringUtils.isBlank(msg)) {
            infoLabel.setText(defaultMsg);
        } else {
            infoLabel.setText(msg + "\n" + defaultMsg);
        }
        stackLayout.topControl = infoPanel;
        contentHost.layout(true, true);
    }
}
