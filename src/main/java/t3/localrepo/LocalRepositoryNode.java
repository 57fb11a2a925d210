/*
 * Tree node for a local repository folder, holding its display name and folder path. `register`
 * and `unregister` add or remove a (name, path) pair in the shared `LocalRepositoryStore` and save
 * the list to disk each time.
 */
package t3.localrepo;

import org.apache.commons.lang3.tuple.Pair;

import app.resource.ConnectionContext;
import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.NodeVisitor;
import app.explorer.tree.Visitable;
import t3.utils.gui.icons.IconKey;

public class LocalRepositoryNode extends ConnectionRoot implements Visitable {

    private String path;

    public LocalRepositoryNode(ConnectionContext connection, String repoDisplayName, String repoPath) {
        super(repoDisplayName, connection);
        this.path = repoPath;
        refresh();
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public IconKey getIcon() {
        return IconKey.LocalFolder;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    public String getPath() {
        return path;
    }

    public void register() {
        // Each call adds a new pair, so registering twice leaves two equal entries.
        LocalRepositoryStore.INSTANCE.getLocalRepositories().add(Pair.of(this.getName(), this.getPath()));
        LocalRepositoryStore.INSTANCE.saveRepositories();
    }

    public void unregister() {
        // `Pair` equality compares both name and path, so only an entry with the same name and
        // path is removed, and only the first match.
        LocalRepositoryStore.INSTANCE.getLocalRepositories().remove(Pair.of(this.getName(), this.getPath()));
        LocalRepositoryStore.INSTANCE.saveRepositories();
    }
}
