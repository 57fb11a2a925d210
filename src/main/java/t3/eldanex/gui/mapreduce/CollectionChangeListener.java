package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Shows the collection chosen in the map-reduce tab's selector in the tab's title.
 */
class CollectionChangeListener implements Listener {

    final MapReduceTab owner;

    CollectionChangeListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        owner.logCollectionEvent(owner.getCollectionName());
    }
}
