package t3.utils.pylo.cache;

import java.util.UUID;

/**
 * An ExportUnitListener has the ability to react to state events from ExportUnitObservables,
 * for example when a unit UUID changes.
 */
public interface ExportUnitListener {
    /**
     * Receives the id before the change and the id after it.
     */
    void handleUnitIdChanged(UUID oldId, UUID newId);
}
