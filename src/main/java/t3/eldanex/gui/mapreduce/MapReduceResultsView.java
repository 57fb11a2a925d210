package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppFeature;
import app.utils.connman.Connection2;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryType;
import t3.utils.store.ViewType;
import t3.utils.view.ContainerView;

/**
 * A result tab of a map-reduce tab that shows the documents of a collection: the input of a stage
 * or the collection that a job wrote. Export follows the view while it is shown.
 */
class MapReduceResultsView extends LiveCollectionView {

    final MapReduceTab owner;

    MapReduceResultsView(MapReduceTab owner, Composite parent, QueryType queryType, ContainerView containerView,
            Connection2 connection, ViewType viewType, AppFeature feature) {
        super(parent, queryType, containerView, connection, viewType, feature);
        this.owner = owner;
    }

    @Override
    public void onShown() {
        // The base view's own showing runs first.
        super.onShown();
        // The window is updated while this view is the one shown, so that export follows it.
        owner.updateAppWindow();
    }
}
