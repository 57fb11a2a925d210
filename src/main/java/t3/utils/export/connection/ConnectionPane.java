package t3.utils.export.connection;

import org.eclipse.swt.widgets.Composite;

import t3.utils.export.connection2.PlaceholderPane;

/**
 * The connection pane of a {@link ConnectionPicker}: the connect link until a connection is chosen,
 * then the connection.
 */
class ConnectionPane extends PlaceholderPane {

    final ConnectionPicker picker;

    ConnectionPane(ConnectionPicker picker, Composite parent, PickerCallbacks callbacks, String placeholderText,
            String iconPath) {
        super(parent, callbacks, placeholderText, iconPath);
        this.picker = picker;
    }
}
