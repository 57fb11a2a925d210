/*
 * Forwards each focus gained by the widget it is added to into the controller's onFocusGained;
 * losing focus does nothing.
 */
package t3.utils.ar.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TabFocusListener extends FocusAdapter
{
    final EditorContainer controller;

    TabFocusListener(final EditorContainer controller)
    {
        super();
        this.controller = controller;
    }

    @Override
    public void focusGained(final FocusEvent e)
    {
        controller.onFocusGained();
    }
}
