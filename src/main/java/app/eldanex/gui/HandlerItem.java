package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;

/**
 * A menu section entry that adds its items itself: the handler gets the menu to fill.
 */
class HandlerItem implements MenuPopulator {

    final Consumer handler;

    HandlerItem(Consumer handler) {
        this.handler = handler;
    }

    @Override
    public void populate(Menu menu) {
        // The handler receives the menu itself and adds its own items each time the section is
        // populated.
        handler.accept(menu);
    }
}
