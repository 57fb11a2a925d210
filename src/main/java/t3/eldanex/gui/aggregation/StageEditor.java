package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;

/**
 * Edits one stage of the pipeline: its operator, chosen from the known stage operators or typed
 * ("Custom operator..."), and its body as JSON. "Apply" writes both into the stage. Ctrl+Space in
 * the body offers the collection's fields and the operators ({@link StageCompletionProcessor}).
 */
public class StageEditor extends Composite {
    final AggregationEditorPanel editorPanel;
    final Combo operatorCombo;
    final CodeEditor bodyEditor;
    PipelineStage stage;
    private final Label titleLabel;

    StageEditor(Composite parent, AggregationEditorPanel editorPanel) {
        super(parent, SWT.NONE);
        this.editorPanel = editorPanel;
        setLayout(new GridLayout(4, false));

        titleLabel = new Label(this, SWT.NONE);
        titleLabel.setText("Stage");
        operatorCombo = new Combo(this, SWT.DROP_DOWN);
        for (OperatorDef def : OperatorDef.values()) {
            operatorCombo.add(def.getOperatorName());
        }
        operatorCombo.add(DefaultKeys.CUSTOM.toString());
        operatorCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        operatorCombo.addSelectionListener(new ComboSelectionListener(this));
        operatorCombo.addSelectionListener(new AddNewItemListener(this));

        Button clear = new Button(this, SWT.PUSH);
        clear.setText("Clear");
        clear.addSelectionListener(new ClearStageListener(this));
        Button apply = new Button(this, SWT.PUSH);
        apply.setText("Apply");
        apply.addListener(SWT.Selection, e -> {
            if (stage != null) {
                new ConditionalStageListener(editorPanel, stage).widgetSelected(null);
            }
        });

        bodyEditor = new CodeEditor(this, SWT.BORDER, CodeFormat.JAVA_JSON, CodeEditor.LINE_NUMBERS);
        bodyEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        bodyEditor.setContentAssistProcessor(new StageCompletionProcessor(this));
        bodyEditor.addModifyListener(e -> {
            if (stage != null && !bodyEditor.getText().equals(stage.getBody())) {
                editorPanel.setModified(true);
            }
        });
        setStage(null);
    }

    /** Shows the stage in the editor; null empties and disables it. */
    void setStage(PipelineStage stage) {
        this.stage = stage;
        boolean editable = stage != null && editorPanel.isEditable();
        titleLabel.setText(stage == null ? "Stage" : stage.getStageText(false));
        operatorCombo.setText(stage == null || stage.getOperator() == null ? "" : stage.getOperator());
        bodyEditor.setText(stage == null || stage.getBody() == null ? "" : stage.getBody());
        operatorCombo.setEnabled(editable);
        bodyEditor.setEditable(editable);
        layout(true, true);
    }

    /** The operator typed or chosen. */
    String getOperator() {
        return operatorCombo.getText().trim();
    }

    /** The body as typed. */
    String getBody() {
        return bodyEditor.getText();
    }

    /**
     * Gives the edited stage the operator and, when its body is empty, a skeleton body for it.
     */
    void setOperator(String operator) {
        operatorCombo.setText(operator);
        if (bodyEditor.getText().trim().isEmpty()) {
            OperatorDef def = OperatorDef.fromOperatorName(operator);
            bodyEditor.setText(def == OperatorDef.LIMIT || def == OperatorDef.SKIP ? "10"
                    : def == OperatorDef.COUNT ? "\"count\"" : "{\n\n}");
        }
        if (stage != null) {
            stage.setOperator(operator);
            stage.setBody(bodyEditor.getText());
            titleLabel.setText(stage.getStageText(false));
        }
    }

    /** Empties the operator and body of the edited stage. */
    void clearStage() {
        if (stage == null) {
            return;
        }
        operatorCombo.setText("");
        bodyEditor.setText("");
        editorPanel.setModified(true);
    }

    /**
     * Adds the entries that act on a stage (show its output or the next one, add a stage after it)
     * to a menu of the pipeline view.
     */
    static void addStageItems(Menu menu, AggregationEditorPanel pipelineView, PipelineStage stage) {
        if (pipelineView == null || stage == null) {
            return;
        }
        MenuItem show = new MenuItem(menu, SWT.PUSH);
        show.setText("Show output of " + stage.getStageText(false));
        show.addSelectionListener(new ShowStageResultsListener(pipelineView, stage));
        MenuItem next = new MenuItem(menu, SWT.PUSH);
        next.setText("Show output of the next stage");
        next.addSelectionListener(new ShowNextStageListener(pipelineView, stage));
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("Add stage after " + stage.getStageText(false));
        add.setEnabled(pipelineView.isEditable());
        add.addSelectionListener(new AddStageAfterListener(pipelineView, stage));
    }
}
