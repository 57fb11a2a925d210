package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

import app.utils.indextree.CollectionTreeNode;

/**
 * Names and texts that a source or target picker shows for its selection: title, prompt, the
 * connection, database and collection names with their hints, and the validation state. Each
 * provider overrides what it knows; the rest is unset.
 */
public interface ExportNameProvider {

    default String getTitle() {
        return null;
    }

    default String getPrompt() {
        return null;
    }

    default String getSourceName() {
        return null;
    }

    default String getConnectionName() {
        return null;
    }

    default String getDatabaseName() {
        return null;
    }

    default String getCollectionName() {
        return null;
    }

    default String getDatabaseDetail() {
        return null;
    }

    default String getCollectionDetail() {
        return null;
    }

    default String getDatabaseHint() {
        return null;
    }

    default String getCollectionHint() {
        return null;
    }

    default String getPlaceholder() {
        return null;
    }

    default String getValidationError() {
        return null;
    }

    default boolean canEdit() {
        return false;
    }

    default boolean isReadOnly() {
        return false;
    }

    default String getTargetConnectionName() {
        return null;
    }

    default String getTargetDatabaseName() {
        return null;
    }

    default String getTargetCollectionName() {
        return null;
    }

    default String getTargetInfo() {
        return null;
    }

    default String getTargetDetails() {
        return null;
    }

    default boolean isTargetReadOnly() {
        return false;
    }

    /**
     * @return The target collection as "database.collection"; null without one
     */
    default String targetInfoOf(CollectionTreeNode collection) {
        return collection == null ? null : collection.getDatabaseName() + "." + collection.getName();
    }

    /**
     * @return The connection of the target collection, as its tooltip describes it; null without one
     */
    default String targetDetailsOf(CollectionTreeNode collection) {
        return collection == null || collection.getConnection() == null ? null
                : collection.getConnection().getDisplayName();
    }

    /**
     * @return The names joined as "connection > database > collection", unset ones left out
     */
    default String describe() {
        StringBuilder sb = new StringBuilder();
        for (String name : new String[] {getConnectionName(), getDatabaseName(), getCollectionName()}) {
            if (name != null) {
                sb.append(sb.length() > 0 ? " > " : "").append(name);
            }
        }
        return sb.toString();
    }

    default StyledString describeStyled() {
        return new StyledString(describe());
    }
}
