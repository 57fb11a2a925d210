/*
 * Contract for adding one mechanism's key=value options for a connection to a shared set.
 */
package t3.utils.connman.auth;

import java.util.Set;

import app.utils.connman.Connection3;

public interface UriOptionsWriter {

    void writeOptions(Connection3 connection3, Set options);
}
