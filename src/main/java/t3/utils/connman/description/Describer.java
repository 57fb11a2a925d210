/*
 * Turns a connection's settings into a short display string for one authentication mechanism.
 */
package t3.utils.connman.description;

import app.utils.connman.Connection3;

public interface Describer {
    String describe(Connection3 connection3);
}
