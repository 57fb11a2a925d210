/*
 * Identifies one running action by its collection name and capture id, and serves as the element
 * type of the ActiveActions set.
 */
package t3.storage.executor;

import java.util.Objects;

import app.capture.CaptureId;

public class ActionKey {
    final CaptureId actionId;
    final String collectionName;

    public ActionKey(String collectionName, CaptureId actionId) {
        this.actionId = actionId;
        this.collectionName = collectionName;
    }

    /**
     * Two keys are equal when their capture ids are the same CaptureId instance and their
     * collection names are equal; hashCode combines both fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ActionKey comparison = (ActionKey) o;

        return actionId == comparison.actionId && collectionName.equals(comparison.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(actionId, collectionName);
    }
}
