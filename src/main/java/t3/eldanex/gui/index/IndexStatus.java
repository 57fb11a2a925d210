package t3.eldanex.gui.index;

/**
 * State shown with a message in the index manager's status bar.
 */
public enum IndexStatus {
    /**
     * The drop and build results report SUCCESS or FAILED; IN_PROGRESS is the third state.
     */
    IN_PROGRESS, SUCCESS, FAILED
}
