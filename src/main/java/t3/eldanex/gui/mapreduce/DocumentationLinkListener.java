package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * The "Map-Reduce Documentation" link: opens MongoDB's map-reduce documentation in the browser.
 */
class DocumentationLinkListener extends SelectionAdapter {
    static final String DOCUMENTATION_URL = "https://www.mongodb.com/docs/manual/core/map-reduce/";

    final MapReduceTab owner;

    DocumentationLinkListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(DOCUMENTATION_URL);
    }
}
