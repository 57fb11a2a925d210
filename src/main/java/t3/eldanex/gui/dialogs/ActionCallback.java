/*
 * Callback with one method, called when an action has finished.
 */
package t3.eldanex.gui.dialogs;

public interface ActionCallback {

    public void onFinished();

}
