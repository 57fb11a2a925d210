package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that asks the editor container it was given to open a new tab, each time it is
 * selected.
 */
class NewTabListener extends SelectionAdapter {

    final EditorContainer container;

    NewTabListener(EditorContainer container) {
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        container.openNewTab();
    }

}
