/*
 * Describes the target of an export unit: either a collection on a connection or a file container,
 * along with a filter state. Each constructor sets one of the two, and isCollection tells which
 * one is in use. Display, connection and read-only queries answer from the collection and return
 * null or false for a container. toMap and fromMap save whichever side is set.
 */
package t3.utils.export.selection;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import t3.utils.export.ExportSourceInfo;
import t3.utils.export.ExportContainer;

public class ExportSource implements ExportSourceInfo {
    /**
     * Set only by the collection constructor; null for container targets.
     */
    private CollectionSelection collection;
    /**
     * Set only by the container constructor; null for collection targets.
     */
    private ExportContainer container;
    /**
     * Every source starts with the default filter state, which is enabled with no value. Filter
     * state is not saved and is left out of equals.
     */
    private final FilterState filterState;

    public ExportSource(CollectionSelection collection) {
        this.filterState = FilterState.createDefault();
        this.collection = collection;
    }

    public ExportSource(ExportContainer container) {
        this.filterState = FilterState.createDefault();
        this.container = container;
    }

    public boolean isCollection() {
        return this.collection != null;
    }

    public CollectionSelection getCollection() {
        return this.collection;
    }

    public ExportContainer getContainer() {
        return container;
    }

    /**
     * A target is linked when it is a collection on a connection (not a file container).
     */
    public boolean isLinked() {
        return isCollection();
    }

    public CollectionSelection getLinkedNode() {
        return collection;
    }

    public String getSourceType() {
        // Collections report the fixed type "COLLECTION"; containers report their own type.
        return isCollection() ? "COLLECTION" : container.getType();
    }

    public Map toMap() {
        Map toReturn = new HashMap();
        // Only the side in use is written, under "collection" or "container".
        if (isCollection()) {
            toReturn.put("collection",
                         collection.toMap());
        } else {
            toReturn.put("container",
                         container.toMap());
        }

        return toReturn;
    }

    public static ExportSource fromMap(Map map) {
        Object collection = map.get("collection");
        // A map with no "collection" entry is read as a container target.
        if (collection == null) {
            return new ExportSource(/* container */ ExportContainer.fromMap((Map) map.get("container")));
        }

        return new ExportSource(CollectionSelection.fromCollectionMap((Map) collection));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ExportSource that = (ExportSource) o;
        // Compares both sides null-safely, so a collection target never equals a container target.
        return Objects.equals(collection,
                              that.collection) &&
                Objects.equals(container,
                               that.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collection,
                            container);
    }

    @Override
    public String getDisplayText() {
        return isCollection() ?
                collection.getPath() :
                container.toString();
    }

    @Override
    public StyledString getStyledDisplayText() {
        return isCollection() ?
                collection.getStyledLabel() :
                new StyledString(getDisplayText());
    }

    @Override
    public String getSourceConnectionName() {
        // Stays null for containers; a collection whose connection no longer exists gives "Not
        // Connected".
        String connectionName = null;
        if (isCollection()) {
            Connection3 connection = collection.getConnection();
            connectionName = connection == null ?
                    "Not Connected" :
                    connection.getName();
        }
        return connectionName;
    }

    @Override
    public String getSourceDatabaseName() {
        return isCollection() ?
                collection.getDatabaseName() :
                null;
    }

    @Override
    public String getSourceCollectionName() {
        return isCollection() ?
                collection.getSelectionName() :
                null;
    }

    @Override
    public String getConnectionDetails() {
        // Container targets have no connection details.
        if (this.collection == null) {
            return null;
        }
        return connectionDetails(this.collection.getConnection());
    }

    @Override
    public String getConnectionSummary() {
        // Container targets have no connection summary.
        if (this.collection == null) {
            return null;
        }
        return connectionSummary(this.collection.getConnection());
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    /**
     * Container sources are never read-only locked.
     */
    @Override
    public boolean isReadOnlyLocked() {
        if (!isCollection()) {
            return false;
        }
        Connection3 collectionConnection = collection.getConnection();

        // Locked only when the connection still exists, the read-only lock feature is on and that
        // connection is read-only.
        return collectionConnection != null && AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && collectionConnection.isReadOnly();
    }

    public void setFilterEnabled(boolean isEnabled) {
        this.filterState.setEnabled(isEnabled);
    }

    public void setFilterValue(String filterValue) {
        this.filterState.setValue(filterValue);
    }

    public boolean isFilterEnabled() {
        return this.filterState.isEnabled();
    }

    public String getFilterValue() {
        // Returns an empty string when no filter value has been set.
        return this.filterState.getValueOrEmpty();
    }
}
