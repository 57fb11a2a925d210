/*
 * Contract for a saved view state: XML form and an emptiness check.
 */
package app.utils.docsview;

public interface ViewState {
    String toXml();
    boolean isEmpty();
}
