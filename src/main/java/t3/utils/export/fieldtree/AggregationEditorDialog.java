/*
 * Hosts an aggregation editor panel inside a modal dialog so a pipeline and its options can be
 * edited without running them. The constructor only stores the connection, source and query parts.
 * createDialogArea builds the panel, loads those parts as one query and initializes it. Save
 * changes closes the dialog only when the panel accepts the edits, and getAggregation then returns
 * the edited query, or the original one when nothing was edited.
 */
package t3.utils.export.fieldtree;

import com.mongodb.AggregationOptions;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.aggregation.AggregationEditorPanel;
import t3.utils.mongoquery.AggregateQuery;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;

public class AggregationEditorDialog
 extends BaseDialog
{

    private Connection2 connection;
    private String sourceName;
    private String sourceType;
    private List pipeline;
    private AggregationOptions options;
    private AggregationEditorPanel editorPanel;


    public AggregationEditorDialog(Shell parentShell, Connection2 connection, String sourceName, String sourceType, List pipeline, AggregationOptions options) {
        super(parentShell);
        setDialogTitle("Aggregation editor");
        this.connection = connection;
        this.sourceName = sourceName;
        this.sourceType = sourceType;
        this.pipeline = pipeline;
        this.options = options;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        editorPanel = new AggregationEditorPanel(null, area, SWT.NONE, false, this.connection, this.sourceName, this.sourceType, false);
        // Execution and the results view are switched off, so the panel acts only as an editor
        // inside this dialog.
        editorPanel.setExecutionEnabled(false);
        editorPanel.setResultsVisible(false);
        // The 1050 by 640 hint and minimum size keep the editor from shrinking below that size
        // when the dialog opens.
        editorPanel.setLayoutData (GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).hint(1050, 640).minSize(1050, 640).build());
        // The stored parts are combined into one query under the name "Export", and it is loaded
        // before initialize runs.
        editorPanel.loadQuery("Export", AggregateQuery.of(sourceName, sourceType, pipeline, options));
        editorPanel.initialize();

        return parent;
    }


    @Override
    protected void okPressed()
    {
        // When applyChanges returns false the dialog stays open with the user's edits intact, and
        // the base okPressed is not called.
        if (editorPanel.applyChanges())
            close ();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, CANCEL, "Cancel", false);
        createButton(parent, OK, "Save changes", true);
    }

    /**
     * Relies on editorPanel, which is assigned only in createDialogArea, so this must be called
     * after the dialog area has been built.
     */
    public AggregateQuery getAggregation() {
        return null != editorPanel.getEditedQuery() ? editorPanel.getEditedQuery() : editorPanel.getOriginalQuery();
    }
}
