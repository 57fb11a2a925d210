package t3.eldanex.gui.aggregation;

import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The list of pipeline stages, each with a check box that takes it in or out of the pipeline, and a
 * tool bar to add a stage, run the selected stage or the pipeline, and show the output panel.
 */
public class PipelineEditor extends Composite {
    final AggregationEditorPanel host;
    final CheckboxTreeViewer viewer;
    ToolItem runItem;

    PipelineEditor(Composite parent, AggregationEditorPanel host) {
        super(parent, SWT.NONE);
        this.host = host;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        ToolItem add = new ToolItem(toolBar, SWT.PUSH);
        add.setImage(IconManager.getIcon(IconKey.Add));
        add.setToolTipText("Add a stage after the selected one");
        add.addListener(SWT.Selection, e -> {
            PipelineStage selected = getSelectedStage();
            host.addStage(selected == null ? host.getStages().size() : selected.getTargetPosition(), true);
        });

        Menu runMenu = new Menu(toolBar);
        ContextMenuItem runStage = new ContextMenuItem(runMenu, SWT.PUSH);
        runStage.setText("Run selected stage");
        runStage.addSelectionListener(new RunStageListener(this));
        ContextMenuItem addAfter = new ContextMenuItem(runMenu, SWT.PUSH);
        addAfter.setText("Add stage after selected");
        addAfter.addSelectionListener(new AddAfterSelectedStageListener(this));
        runMenu.addMenuListener(new StageMenuShownListener(this, runStage, addAfter));

        runItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        runItem.setImage(IconManager.getIcon(IconKey.Run));
        runItem.setToolTipText("Run the pipeline");
        runItem.addSelectionListener(new StageMenuListener(this, toolBar, runMenu));

        ToolItem showPanel = new ToolItem(toolBar, SWT.PUSH);
        showPanel.setImage(IconManager.getIcon(IconKey.Refresh));
        showPanel.setToolTipText("Show the output panel");
        showPanel.addSelectionListener(new PanelShowListener(this));

        viewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new StageTreeContentProvider());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof StageReference) {
                    return ((StageReference) element).label;
                }
                PipelineStage stage = (PipelineStage) element;
                return stage.getStageText(true);
            }
        });
        viewer.setCheckStateProvider(new StageCheckStateProvider(this));
        viewer.addCheckStateListener(e -> {
            if (e.getElement() instanceof PipelineStage) {
                ((PipelineStage) e.getElement()).setEnabled(e.getChecked());
                host.setModified(true);
                host.getResults().clear();
            }
        });
        viewer.addSelectionChangedListener(e -> {
            PipelineStage stage = getSelectedStage();
            if (stage != null) {
                host.selectStage(stage.getIndex());
            }
        });

        Menu contextMenu = new Menu(viewer.getTree());
        contextMenu.addMenuListener(new StageContextMenuListener(this, contextMenu));
        viewer.getTree().setMenu(contextMenu);
    }

    /** Shows the stages. */
    void setStages(List<PipelineStage> stages) {
        viewer.setInput(stages.toArray());
    }

    /** Relabels the stages. */
    void refresh() {
        viewer.refresh();
    }

    /** Selects the stage without telling the host. */
    void select(PipelineStage stage) {
        if (stage == null) {
            viewer.setSelection(null);
        } else if (getSelectedStage() != stage) {
            viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(stage), true);
        }
    }

    /** The selected stage (a reference's target when a reference is selected), or null. */
    PipelineStage getSelectedStage() {
        Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (element instanceof StageReference) {
            return ((StageReference) element).target;
        }
        return element instanceof PipelineStage ? (PipelineStage) element : null;
    }
}
