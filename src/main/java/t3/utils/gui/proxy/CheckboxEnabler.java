package t3.utils.gui.proxy;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * A checkbox and the control it enables: the control is enabled exactly while the box is checked.
 */
class CheckboxEnabler {
    final Button enableButton;
    final Control dependentControl;

    CheckboxEnabler(Button enableButton, Control dependentControl) {
        this.enableButton = enableButton;
        this.dependentControl = dependentControl;
        enableButton.addSelectionListener(new CheckboxEnablerListener(this));
        dependentControl.setEnabled(enableButton.getSelection());
    }
}
