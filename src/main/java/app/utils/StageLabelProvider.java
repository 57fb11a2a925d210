/*
 * Fills the "Stage #" column of the pipeline tree with each stage's getStageText(false); reference
 * rows get the inherited empty text.
 */
package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.PipelineStage;

class StageLabelProvider extends ColumnTextProvider {

    final TreeViewHost owner;
    final Composite parent;

    StageLabelProvider(TreeViewHost host, Composite comp) {
        super(host, comp);
        owner = host;
        parent = comp;
    }

    @Override
    public String label(PipelineStage stage) {
        return stage.getStageText(false);
    }
}
