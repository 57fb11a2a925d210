package t3.resource.shared.copy.sharing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.resource.ResourceDetails;

/**
 * Readies copied resources for adding them to a shared folder.
 */
public final class ResourceSharing {

    private ResourceSharing() {
    }

    /**
     * Puts the folders before the other resources (each group in its given order), so that a
     * folder is created before the resources that are placed in it.
     */
    public static Collection<ResourceDetails> prepare(List<ResourceDetails> resources) {
        List<ResourceDetails> result = new ArrayList<>(resources.size());
        resources.stream().filter(ResourceDetails::isFolder).forEach(result::add);
        resources.stream().filter(d -> !d.isFolder()).forEach(result::add);
        return result;
    }
}
