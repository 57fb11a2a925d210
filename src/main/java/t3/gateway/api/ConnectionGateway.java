package t3.gateway.api;

/**
 * Entry point through which requests from outside the main window reach the application's
 * connections; the window is brought to the front through the focus handler.
 */
public interface ConnectionGateway {

    /**
     * Sets what brings the application window to the front when a request arrives.
     */
    void setFocusHandler(Runnable focusHandler);

    /**
     * Brings the application window to the front.
     */
    void focus();
}
