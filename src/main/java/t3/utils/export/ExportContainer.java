package t3.utils.export;

import java.util.Map;

/**
 * A saved export or import container. It is stored as a map with its "type", from which
 * {@link #fromMap(Map)} recreates it.
 */
public abstract class ExportContainer implements IoContainer {

    public abstract Map toMap();

    /**
     * Recreates a container from its map; "FILE" gives a {@link ContainerKey}, "SHELL" a
     * {@link ShellContainer}. Any other type throws.
     */
    public static ExportContainer fromMap(Map map) {
        // A missing "type" gives null, which ends in the exception below.
        String type = (String) map.get("type");
        if (ContainerKey.TYPE.equals(type)) {
            return ContainerKey.keyOf((String) map.get("path"));
        } else if (ShellContainer.TYPE.equals(type)) {
            // A shell container has no state, so no other key is read.
            return new ShellContainer();
        }
        throw new IllegalArgumentException("Unknown container type: " + type);
    }
}
