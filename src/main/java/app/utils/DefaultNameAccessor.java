package app.utils;

import app.utils.connman.ConnectionConfig;

/**
 * Names of connections, which must be unique among all connections.
 */
public class DefaultNameAccessor implements NameAccessor {

    @Override
    public String getGroupKey(Object item) {
        // Every connection is in the same empty group, so names are compared across all
        // connections.
        return "";
    }

    @Override
    public String getName(Object item) {
        // Items must be ConnectionConfig; anything else throws ClassCastException.
        return ((ConnectionConfig) item).getName();
    }

    @Override
    public void setName(Object item, String name) {
        ((ConnectionConfig) item).setName(name);
    }
}
