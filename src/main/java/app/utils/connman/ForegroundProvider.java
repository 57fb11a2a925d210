package app.utils.connman;

import org.eclipse.swt.graphics.Color;

import app.resource.ConnectionModel;

/**
 * Chooses the text color of a connection in a connection tree.
 */
public interface ForegroundProvider {

    /** The color for the connection; the default foreground when it has no special one. */
    Color getForeground(ConnectionModel connection, Color foreground);
}
