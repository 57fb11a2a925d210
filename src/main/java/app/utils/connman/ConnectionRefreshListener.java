/*
 * A callback that receives both the old and the replacing Connection2 reference.
 */
package app.utils.connman;

public interface ConnectionRefreshListener {

    void connectionRefreshed(Connection2 oldRef, Connection2 newRef);

}
