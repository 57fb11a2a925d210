package t3.task;

/**
 * One choice of an editor's mode buttons (e.g. how often a schedule repeats): activating it makes
 * it the editor's current mode.
 */
@FunctionalInterface
public interface UnitsMode {

    /**
     * Called when the choice is picked; a lambda can serve as one button.
     */
    void activate();
}
