package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.PipelineStage;

/**
 * Label provider for the "Specification" column of the pipeline tree: the stage's body on one
 * line.
 */
class SpecificationLabelProvider extends ColumnTextProvider {

    SpecificationLabelProvider(TreeViewHost host, Composite comp) {
        super(host, comp);
    }

    @Override
    protected String label(PipelineStage stage) {
        return stage.getBody() == null ? "" : stage.getBody().replaceAll("\\s*\\R\\s*", " ");
    }
}
