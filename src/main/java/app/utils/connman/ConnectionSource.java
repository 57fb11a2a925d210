package app.utils.connman;

import java.util.List;

/**
 * Where connections can be imported from (another tool's configuration, for example).
 */
public interface ConnectionSource {

    /** The connections found; empty when there are none. */
    List<Connection3> getConnections();

    /** The name of the source as shown to the user. */
    String getSourceName();

    /**
     * By default the same text as getSourceName().
     */
    default String getValue() {
        return getSourceName();
    }
}
