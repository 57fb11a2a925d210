package app.utils.indextree;

import t3.utils.connman.net.CollectionDescriptor;

/**
 * A view node of the connection tree.
 */
public class ViewNode extends CollectionItem implements t3.utils.indextree.views.ViewInfo,
        t3.utils.model.NavigatorItem {

    private final DatabaseNode database;
    private final CollectionDescriptor info;

    public ViewNode(final DatabaseNode database, final CollectionDescriptor info) {
        super(info.name, database);
        this.database = database;
        this.info = info;
    }

    @Override
    public String getName() {
        return info.name;
    }

    public void updateName(final String name) {
        info.name = name;
    }

    /** The view's listing (name, options with viewOn and pipeline). */
    public CollectionDescriptor getInfo() {
        return info;
    }

    /** The view's name and options, to create it again. */
    @Override
    public ViewDefinition getDefinition() {
        return new ViewDefinition(info.name, info.options);
    }

    public DatabaseNode getDatabase() {
        return database;
    }

    @Override
    public DatabaseNode getParentInfo() {
        return database;
    }

    public String getDatabaseName() {
        return database.getName();
    }

    /** Views cannot be written to. */
    public boolean isRestricted() {
        return true;
    }
}
