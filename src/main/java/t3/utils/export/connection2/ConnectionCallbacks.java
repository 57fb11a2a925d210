/*
 * Two parameterless actions; ActionListenerAdapter invokes handlePrimary on selection.
 */
package t3.utils.export.connection2;

public interface ConnectionCallbacks {
    void handlePrimary();

    void handleSecondary();
}
