package t3.eldanex.gui.intellishell;

/**
 * Reacts to the ticks of a periodic refresh timer (called on the timer's thread).
 */
interface RefreshController {

    /**
     * Called on the timer's thread, so widget work must go through the display's thread.
     */
    void onTimer();
}
