/*
 * Forwards every key press on the widget it is attached to, with its key code and modifier state
 * mask, to the tab's key handler.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyPressHandler extends KeyAdapter {

    final DataMaskingTab controller;

    KeyPressHandler(DataMaskingTab tab) {
        this.controller = tab;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        controller.keyHandler.handleKey(e.keyCode, e.stateMask);
    }
}
