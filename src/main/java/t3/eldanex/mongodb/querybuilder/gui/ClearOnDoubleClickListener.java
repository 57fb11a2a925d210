/*
 * Mouse listener that empties its ClearableText target whenever the widget is double-clicked. The
 * InputModel handed to the constructor is only stored, and single clicks do nothing.
 */
package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ClearOnDoubleClickListener extends MouseAdapter {

    
    final ClearableText target;
    final InputModel model;
    
    ClearOnDoubleClickListener(InputModel model, ClearableText target) {
        this.model = model;
        this.target = target;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        target.setText("");
    }

}
