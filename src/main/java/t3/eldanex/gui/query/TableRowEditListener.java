/*
 * Opens the document behind one selected search result in a collection tab. After the value search
 * feature check passes, the row's database and collection open a tab. The document's indented JSON
 * then becomes that tab's query text, and results are shown in the view set in the app settings.
 */
package t3.eldanex.gui.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.tabs.CollectionTabFactory;
import app.utils.AppFeature;
import app.utils.ResultRow;
import app.utils.document.Document2;

class TableRowEditListener extends SelectionAdapter {
    final ValueSearchTab owner;

    TableRowEditListener(ValueSearchTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if(!app.utils.AppInfo.checkFeature(owner.getShell(), AppFeature.VALUE_SEARCH)) {
            return;
        }

        // check if a single item is selected
        TableItem[] selected = owner.tableViewer.getTable().getSelection();
        // When zero rows or several rows are selected, nothing happens.
        if (selected.length == 1) {
            ResultRow rr = (ResultRow)selected[0].getData();

            // get the document
            Document2 document = rr.getNode().getDocument();
            // get a tab
            final CollectionTab collectionTab = CollectionTabFactory.openCollectionTab(
                    AppWindow.getInstance().getDocumentTabs(),
                    rr.getDatabaseName(), rr.getCollectionName(), owner.getConnection());
            // When no tab could be opened, the event ends here without setting any query text.
            if(collectionTab == null) {
                return;
            }

            // set the document text as the new query
            collectionTab.setQueryText(new t3.utils.json.JsonCodec().indented().write(document.getContent()).text);

            // show the document
            collectionTab.showResults(t3.utils.store.AppSettings.getInstance().getResultView(), 0);
        }
    }
}
