/*
 * Copies the text field's contents into the holder's value on every modification. The holder
 * therefore tracks the latest typed text, wrapped as a present Optional.
 */
package t3.eldanex.gui.users;

import java.util.Optional;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class TextFieldBinder implements ModifyListener {
    @Override
    public void modifyText(ModifyEvent event) {
        target.value = Optional.of(field.getText());
    }

    final RoleFieldHolder target;
    final Text field;
    final RoleTextBinder outer;

    TextFieldBinder(RoleTextBinder outer, RoleFieldHolder target, Text field) {
        this.outer = outer;
        this.target = target;
        this.field = field;
    }
}
