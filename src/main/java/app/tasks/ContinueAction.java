package app.tasks;

/**
 * What the user chose in a {@link ConfirmDialog}: drop the pending changes and go on, or stop.
 */
public enum ContinueAction {
    DiscardAndContinue,
    /**
     * What a ConfirmDialog reports unless Discard and Continue is pressed.
     */
    Cancel
}
