/*
 * Forwards an SWT mouse double-click to the handler's onDoubleClicked and drops event details such
 * as button and position.
 */
package t3.utils.bookmark.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickHandler extends MouseAdapter {
    final BookmarkActionHandler handler;
    DoubleClickHandler(BookmarkActionHandler handler){
        this.handler = handler;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        handler.onDoubleClicked();
    }
}
