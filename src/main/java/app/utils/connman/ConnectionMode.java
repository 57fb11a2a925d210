/*
 * Named modes under which a connection request is made.
 */
package app.utils.connman;

public enum ConnectionMode {
    CONNECT,
    DIRECT_CONNECT,
    CONNECT_EDIT_TASK,
    TEST_CONNECTION,
    RECENT_CONNECTION_WELCOME_TAB,
    RECENT_CONNECTION,
    QUICK_CONNECT,
    MY_RESOURCES
}
