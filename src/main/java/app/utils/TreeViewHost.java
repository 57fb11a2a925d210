/*
 * Builds a two-tab view of an aggregation pipeline. The Pipeline tab's tree shows each stage's
 * number, operator and JSON specification, and the Options tab's code editor shows the aggregation
 * options and hint as text. The constructor builds both tabs, and showResults refills them
 * afterwards. The column label providers call back into resolveItem to find the stage whose
 * enabled state sets a row's color.
 */
package app.utils;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.PipelineStage;
import t3.eldanex.gui.aggregation.StageReference;
import t3.eldanex.gui.aggregation.StageTreeContentProvider;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.swt.TabPane;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class TreeViewHost {

    private CodeEditor codeEditor;
    /**
     * Assigned while the Pipeline tab is built; populate depends on it.
     */
    TreeViewer treeViewer;

    public TreeViewHost(Composite tabHost) {
        buildUi(tabHost);
    }

    private void buildUi(Composite tabHost) {

        TabPane tabFolder = new TabPane(tabHost, true);
        tabFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4, 4).create());
        
        Composite pipelineTab = createPipelineTab(tabFolder);
        tabFolder.addTab("Pipeline", pipelineTab);
        Composite optionsTab = createOptionsTab(tabFolder);
        tabFolder.addTab("Options", optionsTab);
    }

    /**
     * Maps a stage to itself and a reference to its target; other elements give null, which the
     * label providers treat as having no stage.
     */
    final PipelineStage resolveItem(Object element) {

        if (element instanceof PipelineStage) {
            return (PipelineStage) element;
        } else if (element instanceof StageReference) {
            return ((StageReference) element).target;
        } else {
            return null;
        }
    }

    private Composite createPipelineTab(CTabFolder tabFolder) {
        // stage number, operator and specification columns
        Composite onePanel = new Composite(tabFolder, SWT.NONE);
        treeViewer = new TreeViewer(onePanel, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        treeViewer.getTree().setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        treeViewer.getTree().setHeaderVisible(true);
        // Row lines are hidden on Windows and shown elsewhere.
        treeViewer.getTree().setLinesVisible(!OperatingSystem.isWindows());

        TreeViewerColumn stageColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        stageColumn.getColumn().setText("Stage #");
        stageColumn.getColumn().setResizable(true);
        // Each column gets its own label provider, and all of them resolve elements through this
        // host.
        stageColumn.setLabelProvider(new StageLabelProvider(this, onePanel));

        TreeViewerColumn operatorNameColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        operatorNameColumn.getColumn().setText("Operator");
        operatorNameColumn.getColumn().setResizable(true);
        operatorNameColumn.setLabelProvider(new OperatorLabelProvider(this, onePanel));

        TreeViewerColumn contentColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        contentColumn.getColumn().setText("Specification");
        contentColumn.getColumn().setResizable(true);
        contentColumn.setLabelProvider(new SpecificationLabelProvider(this, onePanel));

        treeViewer.getTree().addTreeListener(new PipelineTreeListener(this));
        // Weights 1:2:9 split the tree width among the three columns; on 1200 pixels that gives
        // about 100, 200 and 900.
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(stageColumn.getColumn(), new ColumnWeightData(1, true));
        layout.setColumnData(operatorNameColumn.getColumn(), new ColumnWeightData(2, true));
        layout.setColumnData(contentColumn.getColumn(), new ColumnWeightData(9, true));
        onePanel.setLayout(layout);

        treeViewer.setContentProvider(new StageTreeContentProvider());
        return onePanel;
    }

    @SuppressWarnings("rawtypes")
    private void populate(List pipeline) {
        List stages = new ArrayList();
        int order = 1;
        for (Object stageObject : pipeline) {
            Document stage = (Document) stageObject;
            String operatorName = stage.keySet().iterator().next();
            Object spec = FieldLookup.getValue(stage, operatorName);
            String json = JsonFormatter.toJson(spec, 0);
            PipelineStage s = PipelineStage.create(order++, operatorName,
                    json.replaceAll("\t", "    "), false, true, false);
            stages.add(s);
        }
        // The stages go in as an array for the StageTreeContentProvider set when the tab was
        // built.
        treeViewer.setInput(stages.toArray());
        treeViewer.refresh();
    }

    private Composite createOptionsTab(CTabFolder tabFolder) {

        Composite onePanel = new Composite(tabFolder, SWT.NONE);
        onePanel.setLayout(LayoutFactory.fillDefaults().create());
        onePanel.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());

        codeEditor = new CodeEditor(onePanel, OperatingSystem.isMac() ? SWT.NONE : SWT.BORDER,
                CodeFormat.JAVA_JSON, 1029);
        codeEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4, 4).create());

        return onePanel;
    }

    @SuppressWarnings("rawtypes")
    public void showResults(List pipeline, AggregationOptions ops, BsonValue hint) {
        populate(pipeline);
        String allText = JsonFormatter.formatOptions(ops, hint);
        codeEditor.setText(allText);
    }

}
