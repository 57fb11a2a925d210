/*
 * Shows either a link prompting for a table or the chosen table's dotted name with an unset link,
 * switching between them with a StackLayout. Clicks on the two links go to the delegate through
 * SelectTableLinkAdapter and UnsetTableLinkAdapter; the owner then calls setTable or showPrompt to
 * change what is shown. Each switch relays out the whole tree because a StackLayout only shows its
 * new topControl after layout.
 */
package t3.utils.export.connection2;

import com.google.common.collect.Lists;

import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/*********************************************************
 * Composite that can present either a hyperlink to prompt the user to select
 * a table or (if a table has been selected) a label showing the table.
 */
public class TableSelectionPanel extends Composite {
    private final CLabel tableLabel;
    private final Composite promptPanel;
    private final Composite tablePanel;
    private final StackLayout stack;

    public TableSelectionPanel(final Composite parent, final TableSelectionListener delegate) {
        super(parent, SWT.NONE);

        setLayout(LayoutFactory.create().build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite promptComposite = new Composite(this, SWT.NONE);
        promptComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // Only the inner composite uses the StackLayout; both panels below are its children.
        stack = new StackLayout();
        promptComposite.setLayout(stack);

        promptPanel = new Composite(promptComposite, SWT.NONE);
        promptPanel.setLayout(LayoutFactory.create().build());
        final Link link = new Link(promptPanel, SWT.NONE);
        link.setText("<a>Click here to select a table ...</a>");
        link.addSelectionListener(new SelectTableLinkAdapter(this, delegate));
        link.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());

        tablePanel = new Composite(promptComposite, SWT.NONE);
        // Seven columns are declared for the three controls placed here: icon, table name and
        // unset link.
        tablePanel.setLayout(LayoutFactory.create().columns(7).build());
        Label result = new Label(tablePanel, SWT.NONE);
        result.setImage(IconManager.getIcon(IconKey.Table));
        tableLabel = new CLabel(tablePanel, SWT.NONE);
        tableLabel.setLayoutData(GridDataBuilder.create().build());
        final Link unsetLink = new Link(tablePanel, SWT.NONE);
        unsetLink.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());
        unsetLink.setText("(<a>unset</a>)");
        unsetLink.addSelectionListener(new UnsetTableLinkAdapter(this, delegate));

        // Starts on the prompt until a table is set.
        stack.topControl = promptPanel;
        layout(true, true);
    }

    public void showPrompt() {
        stack.topControl = promptPanel;
        layout(true, true);
    }

    public void setTable(final String catalog, final String schema, final String name) {
        // Null parts are dropped before joining: (null, "dbo", "orders") gives "dbo.orders", and
        // all nulls give an empty label.
        final String fqName = Lists.newArrayList(catalog, schema, name).stream().filter(Objects::nonNull)
                .collect(Collectors.joining("."));
        tableLabel.setText(fqName);

        // Swaps to the table view after the label text is updated, so the relayout measures the
        // new name.
        stack.topControl = tablePanel;
        layout(true, true);
    }
}
