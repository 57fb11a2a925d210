package t3.eldanex.gui.dialogs;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.SourceChooser;

/**
 * The chooser of a query's or script's target collection; its context menu holds the owner's
 * item that removes the target.
 */
class TargetSourceChooser extends SourceChooser {

    final QueryTargetSelector owner;

    TargetSourceChooser(QueryTargetSelector owner, org.eclipse.swt.widgets.Composite parent, ChangeSourceAction action,
            Supplier<StyledString> labelSupplier, Runnable onChange, Runnable onRefresh, Runnable onChangeScan,
            Runnable onCopy, Consumer<List> onDrop, boolean warning, boolean readOnly, boolean hoverTooltip) {
        super(parent, action, labelSupplier, onChange, onRefresh, onChangeScan, onCopy, onDrop, warning, readOnly,
                hoverTooltip);
        this.owner = owner;
        // The menu's parent is this control, so it can only be built after the superclass
        // constructor. The owner adds its remove item before the menu is attached.
        Menu menu = new Menu(this);
        owner.addRemoveItem(menu);
        setMenu(menu);
    }
}
