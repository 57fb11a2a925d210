package t3.utils.export.connection;

import app.utils.connman.Connection2;

/**
 * The callbacks of a {@link ConnectionPicker}'s pane: choosing a connection sets it on the picker,
 * resetting clears it.
 */
class PickerCallbacks extends ConnectionCallbacksImpl {

    PickerCallbacks(ConnectionPicker picker) {
        super(new ConnectionChoiceListener() {
            @Override
            public void setConnection(Connection2 connection) {
                picker.setConnection(connection);
            }

            @Override
            public void reset() {
                picker.setConnection(null);
            }
        });
    }
}
