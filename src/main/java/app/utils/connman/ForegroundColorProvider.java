package app.utils.connman;

import org.eclipse.swt.graphics.Color;

import app.resource.ConnectionModel;

/**
 * A provider of foreground colors for connections.
 */
public interface ForegroundColorProvider {
  /**
   * Receives the connection together with the color in effect so far.
   */
  Color getForeground(ConnectionModel connection, Color currentColor);
}
