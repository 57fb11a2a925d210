package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;

/**
 * Announces a method update when the "true" choice is selected.
 */
class TrueButtonUpdateListener extends SelectionAdapter {

    final BooleanSubstitutionEditor owner;

    TrueButtonUpdateListener(BooleanSubstitutionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only announces the change, with a null source; it stores no value.
        owner.eventListener.handleEvent(MaskingEvent.METHOD_UPDATE, null);
    }
}
