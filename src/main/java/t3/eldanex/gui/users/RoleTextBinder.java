package t3.eldanex.gui.users;

import org.eclipse.swt.widgets.Text;

/**
 * Ties the text fields of the role editor to holders that record what the user typed.
 */
class RoleTextBinder {

    /**
     * @return A holder that receives every change of the field from now on
     */
    RoleFieldHolder bind(Text field) {
        RoleFieldHolder holder = new RoleFieldHolder();
        // Registered only now, so changes made before bind are not recorded.
        field.addModifyListener(new TextFieldBinder(this, holder, field));
        return holder;
    }
}
