/*
 * Mirrors a checkbox into the panel's option flag on each selection, then runs the panel's
 * onChange callback; the flag is set first, so the callback already sees the new value.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** A handler that updates a boolean attribute whenever it is toggled. */
class ToggleListener extends SelectionAdapter {
    
    final ExportOptionsController panel;
    final Button checkbox;
    
    ToggleListener(ExportOptionsController panel, Button checkbox) {
        this.panel = panel;
        this.checkbox = checkbox;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.settings.getOptions().setFlag(checkbox.getSelection());
        panel.onChange.run();
    }
    
}
