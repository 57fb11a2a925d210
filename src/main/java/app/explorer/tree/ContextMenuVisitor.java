package app.explorer.tree;

/**
 * Fills the context menu of a {@link ResourceContextMenuTree} for the clicked node: each node kind
 * gets the items of its add...Menu method, on the menu the tree keeps in its contextMenu field.
 */
class ContextMenuVisitor implements NodeVisitor {
    final ResourceContextMenuTree menuTree;

    ContextMenuVisitor(ResourceContextMenuTree menuTree) {
        this.menuTree = menuTree;
    }

    @Override
    public void visit(MongoConnectionNode node) {
        menuTree.addGenericNodeMenu(node, menuTree.contextMenu);
    }

    @Override
    public void visit(SqlConnectionNode node) {
        menuTree.addGenericNodeMenu(node, menuTree.contextMenu);
    }

    @Override
    public void visit(TaskFolder folder) {
        menuTree.addTaskFolderMenu(folder, menuTree.contextMenu);
    }

    @Override
    public void visit(BookmarkRoot root) {
        menuTree.addBookmarkRootMenu(root, menuTree.contextMenu);
    }

    @Override
    public void visit(SharedConnectionNode node) {
        menuTree.addSharedConnectionMenu(node, menuTree.contextMenu);
    }

    @Override
    public void visit(FolderNode folder) {
        menuTree.addConnectionMenu(folder, menuTree.contextMenu);
    }

    @Override
    public void visit(TaskItem item) {
        menuTree.addTaskItemMenu(item, menuTree.contextMenu);
    }

    @Override
    public void visit(SavedQueryNode item) {
        menuTree.addBookmarkMenu(item, menuTree.contextMenu);
    }

    @Override
    public void visit(SharedFolderRoot folder) {
        menuTree.addSharedFolderMenu(folder, menuTree.contextMenu);
    }

    @Override
    public void visit(SharedFolderInvitationNode node) {
        menuTree.addInviteMenu(menuTree.contextMenu, node);
    }

    /**
     * Quick Share requests get the invite items; saved connections without a kind of their own get
     * the connection items.
     */
    @Override
    public void visit(ResourceKey key) {
        if (key.isQuickShare()) {
            menuTree.addInviteMenu(menuTree.contextMenu, key);
        } else if (key instanceof ConnectionRow row) {
            menuTree.addConnectionMenu(row, menuTree.contextMenu);
        }
    }

    @Override
    public void visit(SharedFolderInvitationsFolder invitations) {
        menuTree.addSharedInvitesMenu(menuTree.contextMenu);
    }

    @Override
    public void visit(QuickShareRequestsFolder requests) {
        menuTree.addDeclineAllItem(menuTree.contextMenu);
    }
}
