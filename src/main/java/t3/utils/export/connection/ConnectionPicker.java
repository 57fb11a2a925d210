/*
 * Labelled connection chooser that holds one current Connection2, shows it in a pane and reports
 * each change to registered consumers. attach must be called before any method that uses the pane
 * or container, because attach creates both. A connection can be set directly, through
 * selectConnection, or looked up by id in the connection registry and opened synchronously or
 * asynchronously. Each route that changes the connection goes through setConnection. While a
 * connection is held, a listener on it clears the picker when it reports the same key, and that
 * listener is detached when the connection is replaced or the parent is disposed.
 */
package t3.utils.export.connection;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.utils.FutureUtils;
import t3.utils.swt.UiThread;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionRegistry;
import t3.utils.export.connection2.PlaceholderPane;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class ConnectionPicker {

    private final String title;
    /**
     * Consumers that receive each new connection, including null, in the order they were
     * registered.
     */
    private final List listeners = new ArrayList<>();
    private Composite container;
    private Connection2 connection;
    private PlaceholderPane pane;

    public ConnectionPicker(ImportSide side) {
        // The title is built from the side's string; a side string of "Target" gives "Target
        // connection:".
        this.title = side.string + " connection:";
    }

    public ConnectionPicker(String title) {
        this.title = title;
    }

    public void attach(Composite parent) {

        this.container = parent;

        Label label = new Label(parent, SWT.NONE);
        label.setText(title);

    this.pane =
        new ConnectionPane(
            this,
            parent,
            new PickerCallbacks(this),
            "Click here to connect to a server ...",
            IconManager.getIconPath(IconKey.Server));

        // A selection event on the parent reopens the pane, the same as reopenPicker.
        parent.addListener(SWT.Selection, e -> pane.open());

        // On disposal the removal listener is detached from the held connection.
        parent.addDisposeListener(
            e -> {
              if (connection != null) {
                connection.removeListener(removedListener);
              }
            });
    }

    public void reopenPicker() {
        pane.open();
    }

    public void loadConnectionAsync(UUID connectionId, Shell shell) {

        // The registry lookup only checks that the id is known; connInfo is not used after the
        // check.
        Connection3 connInfo = ConnectionRegistry.getManager().findById(connectionId);

        if (connInfo == null) {
            MessageDialogs.showError(
                    shell,
                    "Failed to retrieve connection",
                    "This connection is not saved in the connection manager.");
            setConnection(null);
            return;
        }

    ListenableFuture task =
        AppWindow.getInstance().getMongoDbApp().connectToAsync(connectionId, false);
        // When connectToAsync returns null nothing happens, so the previous connection stays.
        if (task != null) {

      // The success consumer installs the opened connection; the failure consumer clears it, so
      // listeners receive null.
      FutureUtils.addCallback(
          task,
          (Consumer<Connection2>) this::setConnection,
          i -> {
            setConnection(null);
          });
    }
  }

  public void loadConnectionNow(UUID connectionId, Shell shell) {

    Connection3 connInfo = ConnectionRegistry.getManager().findById(connectionId);

    if (connInfo == null) {
      MessageDialogs.showError(
          shell,
          "Failed to retrieve connection",
          "This connection is not saved in the connection manager.");
      setConnection(null);
      return;
    }

    // The call waits for connectTo and passes its result straight to setConnection.
    setConnection(AppWindow.getInstance().getMongoDbApp().connectTo(connectionId, false));
  }

  public Connection2 getConnection() {
    return connection;
  }

  public void setBackground(Color color) {
    pane.setBackground(color);
  }

    /**
     * Replaces the current connection, updates the pane and notifies the listeners.
     */
    final void setConnection(Connection2 conn) {

        // The listener moves from the old connection to the new one, so only the current
        // connection can trigger clearing.
        if (connection != null) {
            connection.removeListener(removedListener);
        }

        connection = conn;

        if (conn != null) {
            // Pane updates go through UiThread.execute with the container, because setConnection
            // is also called from the future callbacks in loadConnectionAsync.
            UiThread.execute(container, () -> pane.show(conn, null, null));
        } else {
            UiThread.execute(container, () -> pane.clear());
        }

        if (conn != null) {
            conn.addListener(removedListener);
        }

        ((List<Consumer>) listeners).forEach(l -> l.accept(conn));
    }

    public void addConnectionListener(Consumer listener) {
        listeners.add(listener);
    }

    /** Selects the given connection */
    public void selectConnection(Connection2 connection) {

        setConnection(connection);
    }

    /**
     * Initialised with the fields, so it exists before attach or setConnection uses it. It returns
     * early once the container is disposed; otherwise it clears the picker only when the reported
     * connection has the same key as the held one.
     */
    private final ConnectionListener removedListener =
            c -> {
                if (container.isDisposed()) {
                    return;
                }

                if (connection != null && connection.getKey().equals(c.getKey())) {
                    setConnection(null);
                }
            };
}
