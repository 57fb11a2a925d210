/*
 * Actions a page can trigger on its wizard: refresh buttons and titles, go forward, or cancel.
 */
package t3.eldanex.gui.wizard;

public interface WizardCallbacks {
	void refresh();

	void next();

	void cancel();
}
