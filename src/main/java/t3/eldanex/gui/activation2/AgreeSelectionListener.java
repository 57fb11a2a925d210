/*
 * Keeps the EULA page's completion flag in step with the agree radio button whenever that button
 * fires a selection event.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AgreeSelectionListener extends SelectionAdapter {
    final EulaPage page;


    AgreeSelectionListener(EulaPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.setPageComplete(page.agreeButton.getSelection());
    }
}
