/*
 * Selection listener that runs its stored action on every selection. Unlike RunOnSelectListener it
 * has no null check, so a null action throws NullPointerException when the widget is selected.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageActionListener extends SelectionAdapter {
    final Runnable action;
    final BaseActivationPage owner;


    PageActionListener(BaseActivationPage owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
