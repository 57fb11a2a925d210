package t3.utils.export.connection;

import app.utils.connman.Connection2;

/**
 * Takes the connection the user chose, or clears it on reset.
 */
interface ConnectionChoiceListener {

    void setConnection(Connection2 connection);

    void reset();
}
