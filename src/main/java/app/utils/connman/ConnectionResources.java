package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import sharing.invitations.FolderResource;

/**
 * The connections of one kind as entries of the explorer tree: those saved on this machine and
 * those read from connection lists.
 */
public class ConnectionResources {

    private final Supplier<List<? extends ConnectionConfig>> saved;
    /**
     * Copy-on-write, so lists can be added while the entries are being iterated.
     */
    private final List<ConnectionConfig> listed = new CopyOnWriteArrayList<>();

    public ConnectionResources(Supplier<List<? extends ConnectionConfig>> saved) {
        this.saved = saved;
    }

    /** The connections read from connection lists; a list read is added here. */
    public List<ConnectionConfig> getConnections() {
        // The live list itself is returned; callers add to it directly.
        return listed;
    }

    /** The entries of all connections, the saved ones first. */
    public List<FolderResource> getAllResources() {
        List<FolderResource> resources = new ArrayList<>();
        // The supplier is asked again on every call, so newly saved connections appear.
        saved.get().forEach(c -> resources.add(c.getResource()));
        listed.forEach(c -> resources.add(c.getResource()));
        return resources;
    }
}
