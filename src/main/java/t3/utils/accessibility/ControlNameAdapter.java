/*
 * Answers SWT name queries for one control with a fixed name, logging every query with the
 * control, the name and the child id asked for.
 */
package t3.utils.accessibility;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

class ControlNameAdapter extends AccessibleAdapter {

    final Control control;
    final String name;

    ControlNameAdapter(Control control, String name) {
        this.control = control;
        this.name = name;
    }

    @Override
    public void getName(AccessibleEvent e) {
        Logger.warn("getName() called with control " + control + " and name " + name);
        Logger.warn("ChildID: " + e.childID);
        // Only the control itself is renamed; queries for its children keep whatever result SWT
        // already set.
        if (e.childID == ACC.CHILDID_SELF) {
            e.result = name;
        }
    }

}
