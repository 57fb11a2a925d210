package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.shell.layout.SplitWeights;

/**
 * The visual query builder was resized (the sash between it and the editor moved): the split is
 * kept for the next time.
 */
class QueryBuilderResizeListener extends ControlAdapter {
    final AbstractIntelliShellPanel owner;

    QueryBuilderResizeListener(AbstractIntelliShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void controlResized(ControlEvent e) {
        if (!owner.splitter.isDisposed() && owner.isVisualQueryBuilderOpen()) {
            SplitWeights.save(owner.propertyStore, owner.splitter.getWeights());
        }
    }
}
