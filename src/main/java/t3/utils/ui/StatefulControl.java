package t3.utils.ui;

import t3.utils.state.ActionCallback;

/**
 * A control (text field, combo, check box, editor) whose value is kept with the session: while
 * registered, every change of its value saves the session, this control's state with it.
 */
public abstract class StatefulControl implements ActionCallback {

    /**
     * Volatile, so a change of registration is seen by whichever thread reports the next change.
     */
    private volatile boolean registered;

    /** From now on, changes of the value are saved. */
    public void register() {
        registered = true;
    }

    /** Changes are no longer saved (the control is gone). */
    public void unregister() {
        registered = false;
    }

    /** The value changed: saves the session while the control is registered. */
    public void stateChanged() {
        // Before register and after unregister, changes are ignored and nothing is saved.
        if (registered) {
            onActionFinished();
        }
    }
}
