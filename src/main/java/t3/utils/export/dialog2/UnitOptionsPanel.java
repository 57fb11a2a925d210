package t3.utils.export.dialog2;

import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

import app.utils.sqlexport.ExportUnit;

/**
 * The options of one export unit that its incremental-execution dialog edits: the unit, the field
 * names offered for it, and what runs after a change; {@link #refresh()} shows the unit's state
 * again.
 */
public abstract class UnitOptionsPanel {

    /**
     * The options one panel edits, kept for every dialog opened from it.
     */
    protected final ExportUnit unit;
    protected final Supplier<Set> namesSupplier;
    protected final Runnable onChange;

    protected UnitOptionsPanel(ExportUnit unit, Supplier<Set> namesSupplier, Runnable onChange) {
        this.unit = unit;
        this.namesSupplier = namesSupplier;
        this.onChange = onChange;
    }

    /** Shows the unit's options as they are now. */
    protected abstract void refresh();

    /** The listener that opens the unit's incremental-execution dialog over the given parent. */
    protected SelectionListener createEditListener(Composite parent) {
        // Each call returns a new listener, bound to this panel and the given parent.
        return new EditConfigListener(this, parent);
    }
}
