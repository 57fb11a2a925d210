/*
 * Supplies export names for a ReintroduceListener by reading its connection, database and
 * collection fields. The connection, database and collection names all stay null until all three
 * fields are set. The hints are computed from the connection alone, which may be null, and the
 * placeholder asks for a target only while something is missing.
 */
package t3.utils.export.connection;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.export.ExportNameProvider;

class ImportTargetInfoImpl implements ExportNameProvider {

    final ReintroduceListener owner;

    ImportTargetInfoImpl(ReintroduceListener target) {
        this.owner = target;
    }

    @Override
    public String getTitle() {
        return owner.getNameProvider().getTitle();
    }

    @Override
    public String getConnectionName() {
        if (isIncomplete()) {
            return null;
        }
        return owner.connection.getKey().getName();
    }

    @Override
    public String getDatabaseName() {
        if (isIncomplete()) {
            return null;
        }
        return owner.database;
    }

    @Override
    public String getCollectionName() {
        if (isIncomplete()) {
            return null;
        }
        return owner.collection;
    }

    @Override
    public String getDatabaseHint() {
        return databaseHintFor(owner.connection);
    }

    @Override
    public String getCollectionHint() {
        return collectionHintFor(owner.connection);
    }

    @Override
    public String getPlaceholder() {

        return isIncomplete() ? "Select target collection" : null;
    }

    @Override
    public boolean canEdit() {

        if (isIncomplete()) {
            return false;
        }

        // Editing is allowed only when the target is complete, the READ_ONLY_LOCK feature is
        // present and the connection key reports itself editable; every other combination returns
        // false.
        if (AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK)
                && owner.connection.getKey().isEditable()) {
            return true;
        }
        return false;
    }

  private boolean isIncomplete() {
    return owner.connection == null || owner.database == null || owner.collection == null;
  }
}
