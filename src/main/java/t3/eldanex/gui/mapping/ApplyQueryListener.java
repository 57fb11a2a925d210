package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.banner.BannerType;
import t3.utils.dataset.Query;
import t3.utils.editor.code.CodeEditor;

/**
 * The query pane's Apply button: puts the edited SQL into the model's query and runs the preview
 * again.
 */
class ApplyQueryListener extends SelectionAdapter {

    private final QueryMappingEditor editor;
    private final CodeEditor sqlEditor;

    ApplyQueryListener(QueryMappingEditor editor, CodeEditor sqlEditor) {
        this.editor = editor;
        this.sqlEditor = sqlEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ((Query) editor.model.getQuery()).setQuery(sqlEditor.getText());
        // The results are about to be refreshed, so the out-of-date warning goes and Apply is
        // disabled.
        editor.resultBanner.clearGroup(BannerType.RESULTS_OUT_OF_DATE);
        editor.resultBanner.setVisible(false);
        editor.applyItem.setEnabled(false);
        // Refreshes last, once the query holds the new SQL.
        editor.refreshAll();
    }
}
