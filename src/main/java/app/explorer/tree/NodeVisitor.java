/*
 * Declares one visit overload per tree node type, each with an empty default body, so an
 * implementation overrides only the types it handles and the rest do nothing. Each Visitable node
 * calls the overload for its own type from accept, and TreeNode.dispatch hands a visitor only to
 * nodes that implement Visitable.
 */
package app.explorer.tree;

import t3.localrepo.LocalRepositoryNode;

public interface NodeVisitor {

	default void visit(MyResourcesRoot root) {
		// override accordingly
	}

	default void visit(SharedFolderRoot folder) {
		// override accordingly
	}

	default void visit(MongoConnectionNode node) {
	}

	default void visit(SqlConnectionNode node) {
	}

	default void visit(TaskFolder folder) {

	}

	default void visit(BookmarkRoot root) {

	}

	default void visit(SharedConnectionNode node) {

	}

	default void visit(FolderNode folder) {

	}

	default void visit(TaskItem item) {

	}

	default void visit(SavedQueryNode item) {

	}

	default void visit(SharedFolderInvitationNode node) {

	}

	default void visit(QuickShareRequestsFolder node) {}

	default void visit(SharedFolderInvitationsFolder invitations) {}

	default void visit(ResourceKey key) {}

	default void visit(ShowMoreNode node) {}

    /**
     * Lets visitors handle the roots of local saved-query repositories, which live in another
     * package.
     */
    default void visit(LocalRepositoryNode root) {}
}
