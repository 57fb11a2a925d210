/*
 * A Composite that also keeps a reference to the ToolBarTooltip that created it.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

public class ContainerComposite extends Composite {
    final ToolBarTooltip owner;

    public ContainerComposite(ToolBarTooltip owner, Composite parent, int style) {
        super(parent, style);
        this.owner = owner;
    }
}
