/*
 * Forwards the field spec list's current selection to that list's listener on each selection
 * event; with nothing selected, the Optional is empty and nothing is called.
 */
package t3.eldanex.gui.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppFeature extends SelectionAdapter
{
    final FieldSpecList fieldSpecs;

    AppFeature(FieldSpecList fieldSpecs)
    {
        this.fieldSpecs = fieldSpecs;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        fieldSpecs.getSelectedItem().ifPresent(ti -> fieldSpecs.listener.onSelected(ti));
    }
}
