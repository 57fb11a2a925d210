package t3.utils.export.node;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.utils.AppFeature;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import t3.utils.export.ExportSourceInfo;

/**
 * Contract for one selectable entry in the export source tree; each node also serializes itself
 * through toMap so it can be rebuilt later.
 */
public interface ExportNode extends ExportSourceInfo {
    boolean isExpandable();

    /**
     * Determines if container can be renamed
     *
     * @return true if editable
     */
    default boolean isEditable() {
        return false;
    }

    /**
     * Determines if container can be exported
     *
     * @return true if exportable
     */
    default boolean isExportable() {
        return false;
    }

    /**
     * Get the tooltip text that should be displayed when the node is hovered over.
     *
     * @return The tooltip text, or null
     */
    default String getTooltip() {
        return null;
    }

    /**
     * Returns the query that is stored in the node, if any.
     *
     * @return the stored query, or null if none.
     */
    default String getQuery() throws Exception {
        return null;
    }

    /**
     * Get the path to this export node
     *
     * @return the path to this export node
     */
    String getPath();

    String getLabel();

    /**
     * Get the path portion of this node's label formatted using a StyledString
     *
     * @return a StyledString instance that represents this container
     */
    StyledString getStyledLabel();

    /**
     * Get the UUID of the connection on which this node's children live, if any.
     *
     * @return the UUID of the connection which owns this node's children.
     */
    UUID getConnectionId();

    /**
     * Get the name of the database to which this source points, if any
     *
     * @return the name of this source's database
     */
    String getDatabaseName();

    /**
     * Get the name of the collection to which this source points.
     *
     * @return the name of the collection specified by this source.
     */
    String getCollectionName();

    /**
     * Returns the interface-appropriate name of the node (no path info)
     * @return a String representing the node's name
     */
    String getNodeName();

    /**
     * Returns the name of the source this node belongs to, such as its connection
     *
     * @return the source's name
     */
    default String getSourceName() {
        return getNodeName();
    }

    /**
     * Returns the text shown beside the database name, if any
     *
     * @return the detail text, or null
     */
    default String getDatabaseDetail() {
        return null;
    }

    /**
     * Returns the text shown beside the collection name, if any
     *
     * @return the detail text, or null
     */
    default String getCollectionDetail() {
        return null;
    }

    String getDescription();

    /**
     * Resolve path string to @{Path}
     *
     * @param path - an ExportNode identifier string representing the container selected
     * @return the resolved @{Path}
     */
    Path resolvePath(String path);

    /**
     * Plain alias for resolvePath, so both names always resolve the same way.
     */
    default Path toPath(String path) {
        return resolvePath(path);
    }

    default boolean isTerminal() {
        return false;
    }

    Map toMap();

    /**
     * Represents the table from which exported data originated
     *
     * @return A string to represent where the data came from
     */
    default String getTableNameKey() {
        return "table_name";
    }

    default boolean isEnabled() {
        return true;
    }

    /**
     * Confirm if container supports drop action
     *
     * @return true if drop is supported
     */
    boolean supportsDrop();

    /**
     * Return true if node represents a container that can be exported.
     *
     * @return true if this node represents a container that can be exported.
     */
    boolean canExport();

    /**
     * Gathers the values of the pairs returned by @{link #fetchPairs}
     *
     * @param exportRequestFactory- the @{ExportRequestFactory} used to run the query
     * @return A list of values that were gathered
     * @throws Exception
     */
    default List collectValues(ExportRequestFactory exportRequestFactory) throws Exception {
        // Collects the second element of each pair in order; a pair with a null value gives a null
        // entry, and an empty pair list gives an empty list.
        return ((List<Pair>) fetchPairs(exportRequestFactory)).stream()
                                               .map(Pair::getValue)
                                               .collect(Collectors.toList());
    }

    /**
     * Fetches the pairs from which @{link #collectValues} takes the values
     *
     * @param exportRequestFactory - the @{ExportRequestFactory} used to run the query
     * @return A list of pairs
     * @throws Exception
     */
    List fetchPairs(ExportRequestFactory exportRequestFactory) throws Exception;

    /**
     * The display text is the full label, path included, not the bare node name.
     */
    @Override
    default String getDisplayText() {
        return getLabel();
    }

    ExportSourceType getNodeType();

    /**
     * Get the feature this node depends on
     *
     * @return AppFeature for node or null if none
     */
    default AppFeature getAppFeature() {
        return null;
    }

    // On Windows, trailing dots and spaces of the name are replaced
    default String sanitizeFileName(String name, String onReplace) {
        if (name == null || onReplace == null || !OperatingSystem.isWindows()) {
            return name;
        }

        // Guard so replaceTrailingChars only runs when there is a trailing dot or space to
        // replace.
        if (name.endsWith(".") || name.endsWith(" ")) {
            name = TextUtils.replaceTrailingChars(name, onReplace, Arrays.asList(new Character[]{' ', '.'}));
        }

        return name;
    }
}
