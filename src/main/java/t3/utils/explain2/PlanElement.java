package t3.utils.explain2;

/**
 * An element of the plan diagram that may carry a note, shown when the pointer rests on it.
 */
public interface PlanElement {

    /** The element's note, or null when it has none. */
    Annotation getNote();
}
