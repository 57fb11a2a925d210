package app.explorer.tree;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.localrepo.LocalRepositoryNode;
import sharing.invitations.FolderResource;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionFinderBase;

/**
 * A class to display a list of connections in the Database Explorer tree.
 *
 */
public abstract class ConnectionListNode extends ResourceSubtree {

    private final ConnectionFinderBase connectionFinder;

    public ConnectionListNode(ConnectionRoot parent, ConnectionFinderBase connectionFinder) {
        super(parent);
        this.connectionFinder = connectionFinder;
    }

    /**
     * Reloads the controller
     */
    @Override
    public void refresh() {
        // Keyed by resource id. A later duplicate replaces the earlier value but keeps the earlier
        // position. Every resource must have metadata.
        Map<String, FolderResource> allRows = new LinkedHashMap<>();

        loadConnections().forEach(r -> allRows.put(r.getMetadata().getResourceId(), r));

        // Cleared so buildNode creates fresh nodes rather than reusing those from the previous
        // refresh.
        resourceNodes.clear();

        // parse through and populate children list
        allRows.values().forEach(r -> buildNode(r, allRows));

        // if a parent = this, then it is a top-level element and not a child of another connection.
        children.clear();
        // Holds the same lock as countActiveConnections while streaming resourceNodes.
        synchronized (resourceNodes) {
            resourceNodes.entrySet().stream()
                    .filter(n -> n.getValue().getParent() == this)
                    .forEach(n -> children.put(n.getKey(), n.getValue()));
        }

        children.values().forEach(TreeNode::refresh);
    }

    private List<FolderResource> loadConnections() {
        ArrayList<FolderResource> newRows = new ArrayList<>();

        // Three sources: *.list files under the repository's Connections folder, the file reader's
        // configs for my resources, or the ids shared with the parent SharedFolderRoot's session.
        if (isInSavedQueries()) {
            Path p = Paths.get(((LocalRepositoryNode) getConnectionRoot()).getPath()).resolve("Connections");
            // On an IOException the error is logged and the rows read before it are still
            // returned.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(p, "*.list")) {
                // Load connection resources from file
                for (Path entry : stream) {
                    // Read the configurations
                    List<ConnectionConfig> configs = connectionFinder.getFileReader().read(entry);

                    // Add the resources
                    configs.forEach(n -> newRows.add(n.getResource()));

                    // Add to the connection manager
                    connectionFinder.getManager().getConnections().addAll(configs);
                }

            } catch (IOException ex) {
                Logger.error(ex, "Error reading connections file");
            }

        } else if (isInMyResources()) {
            // Load my resources from file
            connectionFinder.getFileReader().getAllConfigs()
                    .forEach(config -> newRows.add(config.getResource()));

        } else {
            // Load the connection resources shared with the parent
            List<String> resourceKeys = ((SharedFolderRoot) getParent()).getSession().getSharedIds();

            // Resources without an id are skipped. Ids are matched as hex strings.
            connectionFinder.getManager().getAllResources().stream()
                    .filter(r -> r.getId() != null && resourceKeys.contains(r.getId().toHexString()))
                    .forEach(newRows::add);
        }
        return newRows;
    }

    protected long countActiveConnections() {
        synchronized (resourceNodes) {
            // Counts only non-folder resources that have a node.
            return resourceNodes.keySet().stream()
                    .filter(r -> !r.getMetadata().isFolder()).count();
        }
    }

    /**
     * Builds the parent chain first by recursion on parent ids, stopping at an id missing from the
     * map. A resource built before returns its existing node.
     */
    public TreeNode buildNode(FolderResource resource, Map<String,FolderResource> resources) {
        // Stop if the resource is empty
        if (resource == null) {
            // A missing parent means this list itself becomes the parent, making the resource top
            // level.
            return this;
        }

        // Reuse the node if already created
        if (resourceNodes.containsKey(resource)) {
            // Keyed by the FolderResource object itself, not by its id.
            return resourceNodes.get(resource);
        }

        // Find the parent
        TreeNode parentNode = buildNode(
                resources.get(resource.getMetadata().getParentId()), resources
        );

        // Otherwise, create a new node to store this resource
        ResourceKey newNode = resource.createNode(parentNode);
        // Registered after its parent, so ancestors always enter the map before their descendants.
        resourceNodes.put(resource, newNode);

        return newNode;
    }
}
