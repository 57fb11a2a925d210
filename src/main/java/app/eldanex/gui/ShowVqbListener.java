package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ar.tabs.TabContent;
import t3.utils.collectionview.CollectionViewBase;

/**
 * Collection > Show Visual Query Builder: shows the query area of the active collection view.
 */
class ShowVqbListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    ShowVqbListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // With no connection, or an active tab that is not a collection view, the click does
        // nothing.
        TabContent content = owner.connection == null ? null : owner.connection.getActiveContent();
        // In ViewTab's override the argument means "show", and false asks to collapse, so true
        // opens the query area.
        if (content instanceof CollectionViewBase) {
            ((CollectionViewBase) content).setQueryBuilderCollapsed(true);
        }
    }
}
