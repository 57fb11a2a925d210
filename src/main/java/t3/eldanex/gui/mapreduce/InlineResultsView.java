package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.QueryResult;
import t3.utils.viewer.ViewerContext;
import app.utils.docsview.ListDocumentsView;
import app.utils.docsview.QueryType;
import app.utils.gui.FocusTarget;
import t3.utils.swt.UiThread;
import t3.utils.store.ViewType;

/**
 * Document view for map-reduce results that adds the panel's details button and field specs.
 */
class InlineResultsView extends ListDocumentsView {
    final MapReduceResultPanel panel;

    InlineResultsView(MapReduceResultPanel r, Composite parent, QueryType defaultQuery, ViewerContext collectionContext, ViewType viewStyle, int treeStyle) {
        super(parent, defaultQuery, collectionContext, viewStyle, treeStyle);
        panel = r;
        // One row above the documents, as wide as the tab: the tool bars, the page-size combo and
        // the page slider.
        ((GridLayout) searchArea.getLayout()).numColumns = searchArea.getChildren().length;
    }

    @Override
    protected void addResultsControls()
    {
        // The details button ends the row above the documents (a column of its own), and is added
        // before the results area's default controls.
        panel.buttonAdder.accept(searchArea);
        super.addResultsControls();
    }

    @Override
    public void showResults(QueryResult result, boolean forceUpdate)
    {
        if (result != null)
        {
            // Applies the panel's field specs to each non-null result before it is shown.
            result.setFieldSpecs(panel.getFieldSpecs());
        }

        super.showResults(result, forceUpdate);
    }

    /** Where the results come from: the tab's collection, as database.collection. */
    @Override
    protected String getExportContext() {
        return panel.mapReduceTab.getDatabaseName() + "." + panel.mapReduceTab.getCollectionName();
    }

    @Override
    public void onFocusGained()
    {
        super.onFocusGained();

        panel.mapReduceTab.refreshState();
        panel.mapReduceTab.focusArea = FocusTarget.RESULTS_TAB;
    }

    @Override
    public void closeView() {

        // If the user cancels the confirm dialog the view stays open; otherwise the whole panel
        // container is disposed.
        if (confirmOnClose && !UiThread.confirmClose(getShell())) {
            return;
        }

        panel.container.dispose();
    }
}
