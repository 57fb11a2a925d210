package app.docs.ui.tabs;

import java.util.List;
import java.util.Optional;

/**
 * The items of a {@link TabBar} and the selected one; listeners hear of changes to either.
 */
interface TabBarModel {

    /** How many tabs the bar shows at most; the ones in the middle give way first. */
    int getMaxItems();

    List<TabBarItem> getItems();

    Optional<TabBarItem> getSelected();

    /** Selects the item, as a click on its tab does. */
    void select(TabBarItem item);

    void addListener(DetailViewCallbacks listener);
}
