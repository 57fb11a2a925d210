package t3.utils.ssh;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldSpec;
import app.utils.gui.EnumEditor;

/**
 * The SSH auth mode combo of {@link SshSettingsForm}: shows each mode's user string.
 */
class AuthModeEditor extends EnumEditor {
    final SshSettingsForm controller;

    AuthModeEditor(SshSettingsForm controller, Composite parent, FieldSpec field, Supplier<?> model) {
        super(parent, field, model);
        this.controller = controller;
    }

    @Override
    protected String labelOf(Object constant) {
        return ((FloatingWindow) constant).getUserString();
    }
}
