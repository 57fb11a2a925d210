package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.resource.ConnectionModel;
import app.utils.OperatingSystem;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.utils.swt.UiThread;

/**
 * A read-only combo of the places a resource can be saved to ({@link ItemManager#SELECTIONS}): the
 * user's own resources first, their folders, then the shared folders (with team sharing on). The
 * combo's data is the list of the places, index by index. While the shared flag is set (the
 * chosen folder can't be written to) the combo says so in its tooltip. On Linux the combo sits in a
 * wrapper composite of its own.
 */
public class ConnectionCombo {

    private final Composite parent;
    private final AtomicBoolean readOnlyLocation;

    public ConnectionCombo(final Composite parent, final AtomicBoolean readOnlyLocation) {
        this.parent = parent;
        this.readOnlyLocation = readOnlyLocation;
    }

    public Combo build() {
        Composite container = parent;
        if (OperatingSystem.isLinux()) {
            container = new Composite(parent, SWT.NONE);
            container.setLayout(new FillLayout());
        }
        final Combo combo = new Combo(container, SWT.READ_ONLY | SWT.DROP_DOWN);
        final List<ConnectionModel> locations = new ArrayList<>(ItemManager.SELECTIONS.all());
        locations.forEach(place -> combo.add(place.getName()));
        // The data is a copy taken at build time, so combo index i is locations.get(i). Later
        // changes to SELECTIONS do not reach this combo.
        combo.setData(locations);
        // With no places, select(0) selects nothing and the combo stays empty.
        combo.select(0);
        // the owner's listeners set the flag for the new choice; the tooltip follows afterwards
        combo.addListener(SWT.Selection, e -> UiThread.runAsync(combo, () -> updateTooltip(combo)));
        return combo;
    }

    private void updateTooltip(final Combo combo) {
        // The async run can come after the combo is gone, so a disposed combo is skipped.
        if (!combo.isDisposed()) {
            combo.setToolTipText(readOnlyLocation.get() ? "You cannot save to this shared folder." : null);
        }
    }
}
