package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Hands a click on the panel's link to the panel's callback (the event's text is the link's href or text). */
class LinkSelectionListener extends SelectionAdapter {
    final LinkImagePanel owner;

    LinkSelectionListener(LinkImagePanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void widgetSelected(SelectionEvent event) {
        if (owner.onSelect != null) {
            owner.onSelect.accept(event);
        }
    }
}
