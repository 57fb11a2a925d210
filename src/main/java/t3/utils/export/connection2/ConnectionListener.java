package t3.utils.export.connection2;

/*********************************************************
 * A bunch of callbacks for which the {@link ConnectionPanel} can
 * support responders that take some action when the corresponding
 * event occurs.
 */
public interface ConnectionListener {
    /**
     * These are called from SWT selection events, so they run on the UI thread.
     */
    void onConnect();
    void onDisconnect();
}
