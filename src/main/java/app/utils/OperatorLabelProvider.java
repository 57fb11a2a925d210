package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.PipelineStage;
import t3.eldanex.gui.aggregation.StageReference;

/**
 * Label provider for the "Operator" column of the pipeline tree: the stage's operator, or a
 * reference's label.
 */
class OperatorLabelProvider extends ColumnTextProvider {

    OperatorLabelProvider(TreeViewHost host, Composite comp) {
        super(host, comp);
    }

    @Override
    protected String label(PipelineStage stage) {
        return stage.getOperator();
    }

    @Override
    protected String fallbackText(StageReference ref) {
        return ref.label;
    }
}
