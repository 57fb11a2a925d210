/*
 * Forwards each resize of the control it is attached to to the owning FolderDetails through
 * resizeDetails.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ControlResizeAdapter extends ControlAdapter {
    final FolderDetails owner;
    ControlResizeAdapter( FolderDetails owner )  {
        this.owner = owner;
    }

    public void controlResized( ControlEvent e ) {
        owner.resizeDetails();
    }
}
