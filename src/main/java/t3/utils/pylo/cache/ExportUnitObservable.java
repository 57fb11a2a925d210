package t3.utils.pylo.cache;

import java.util.UUID;

/**
 * This interface represents an object with state that can be observed by an ExportUnitListener.
 */
public interface ExportUnitObservable {

    /**
     * Listeners are told of a change to this id through ExportUnitListener.handleUnitIdChanged.
     */
    UUID getUnitId();

    boolean isIncrementalExecutionEnabled();

    void setIncrementalExecutionEnabled(boolean enabled);

    /**
     * The field whose last exported value an incremental export resumes after.
     */
    String getPyloField();

    void setPyloField(String pyloField);

    /**
     * Add a subscription to state changes.
     *
     * @param listener A listener that will receive callbacks when state changes happen.
     */
    void addListener(ExportUnitListener listener);

    /**
     * Remove a subscription to state changes.
     *
     * @param listener A listener that previously subscribed to state changes.
     */
    void removeListener(ExportUnitListener listener);

}
