package t3.utils.export.connection;

import org.eclipse.jface.viewers.ICheckStateProvider;

import app.utils.CheckStates;

/**
 * Reads the check marks of the import tree from the nodes: a grayed database shows checked and
 * grayed.
 */
class CheckStateProvider implements ICheckStateProvider {
    final ImportTreeComposite owner;

    CheckStateProvider(ImportTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    public boolean isChecked(Object element) {
        // GRAYED counts as checked, so a partly chosen database still shows a check mark, which
        // isGrayed then dims.
        return ((ImportNode) element).isChecked() != CheckStates.UNCHECKED;
    }

    @Override
    public boolean isGrayed(Object element) {
        return ((ImportNode) element).isChecked() == CheckStates.GRAYED;
    }
}
