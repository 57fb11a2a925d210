/*
 * Copies the value text box into the form settings on each edit, so settings.value tracks what the
 * user types.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ValueTextListener implements ModifyListener {
    MappingForm editor;
    ValueTextListener(MappingForm editor) {
        this.editor = editor;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        editor.settings.value = editor.valueText.getText();
    }
}
