package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Hands a click on the panel's link (the link's text or href) to the panel's callback. */
class ChatPanel extends SelectionAdapter {
    final LinkImagePanel owner;

    ChatPanel(LinkImagePanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void widgetSelected(SelectionEvent event) {
        if (owner.onSelect != null) {
            owner.onSelect.accept(event.text);
        }
    }
}
