/*
 * Shows pending shared-folder invitations as a table, with Accept and Decline columns added after
 * the inherited ones. Each action column pairs an InvitationLabelProvider, which paints the icon
 * and caption, with editing support that hands the invitation to the matching InvitationManager
 * action. The constructor builds the columns before calling refresh. refresh replaces the viewer
 * input with one InvitationRow per invitation the manager currently reports.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import app.resource.EldeRexInvitation;
import sharing.invitations.InvitationManager;
import app.utils.ListTreeView;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.labels.ColumnLabelWrapper;
import t3.utils.swt.UiThread;

public class InvitationTable extends ListTreeView {

    final Image acceptIcon = IconManager.getIcon(IconKey.TickGreen);
    final Image declineIcon = IconManager.getIcon(IconKey.DeclineColour);

    protected TreeViewerColumn acceptColumn;
    protected TreeViewerColumn declineColumn;

    public InvitationTable(Composite parent) {
        super(parent);

        // Minimum widths are scaled for display density. The first column gets weight 4 against 1
        // for each action column, so it takes four times their share of the weighted space.
        minWidthFirst = UiThread.scaled(5);
        minWidthThird = UiThread.scaled(7);
        minWidthSecond = UiThread.scaled(10);
        columnLayout.setColumnData(firstColumn.getColumn(), new ColumnWeightData(4));

        acceptColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        columnLayout.setColumnData(acceptColumn.getColumn(), new ColumnWeightData(1));
        acceptColumn.getColumn().setText("Accept");
        acceptColumn.setLabelProvider(createIconProvider("Accept", acceptIcon));
        // The cast fixes the method reference to a Consumer of EldeRexInvitation, since
        // createEditingSupport takes a raw Consumer.
        acceptColumn.setEditingSupport(
                createEditingSupport((Consumer<EldeRexInvitation>) InvitationManager.INSTANCE::acceptSharedFolderInvitation));

        declineColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        columnLayout.setColumnData(declineColumn.getColumn(), new ColumnWeightData(1));
        declineColumn.getColumn().setText("Decline");
        declineColumn.setLabelProvider(createIconProvider("Decline", declineIcon));
        declineColumn.setEditingSupport(
                createEditingSupport((Consumer<EldeRexInvitation>) InvitationManager.INSTANCE::declineSharedFolderInvitation));

        refresh();
    }

    final void refresh() {
        // Each call builds fresh rows from the manager's current list and replaces the previous
        // input entirely.
        this.treeViewer.setInput(loadInvitations());
    }

    private InvitationRow[] loadInvitations() {
        List<InvitationRow> invitations = new ArrayList<>();
        InvitationManager.INSTANCE.getEldeRexFolderInvitations()
                .forEach(invitation -> invitations.add(new InvitationRow(invitation)));
        // An empty manager list gives an empty array and so an empty table.
        return invitations.toArray(InvitationRow[]::new);
    }

    private DelegatingStyledCellLabelProvider createIconProvider(String label, Image icon) {
        return new InvitationLabelProvider(this, new ColumnLabelWrapper(new ColumnLabelProvider()), icon, label);
    }

    private EditingSupport createEditingSupport(Consumer consumer) {
        return new InvitationActionEditingSupport(this, this.getViewer(), consumer);
    }
}
