/*
 * Copies the name text box into the form settings on each edit, so settings.name tracks what the
 * user types.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class NameTextListener implements ModifyListener {
    MappingForm editor;

    NameTextListener(MappingForm editor) {
        this.editor = editor;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        editor.settings.name = editor.nameText.getText();
    }
}
