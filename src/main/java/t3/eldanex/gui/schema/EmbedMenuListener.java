package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Embed selected field" (target menu): calls the Reschema editor's embedField.
 */
class EmbedMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    EmbedMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's details are ignored; the editor works from its selection.
        editor.embedField();
    }
}
