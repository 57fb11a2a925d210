/*
 * Shows connection state in a row: a stack that holds either a connect link or, once setConnection
 * is called, user, server and optional database labels with a disconnect link, plus an arrow
 * button opening a popup menu. The connected state is simply which stack child is on top, and
 * buildMenu reads it to offer Connect or Disconnect. Every change of the top child goes through
 * refreshLayout, which relays out without redraw and then decides, after the layout settles,
 * whether the arrow button is visible.
 */
package t3.utils.export.connection2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.veltavio.connection.SqlConnection;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/*********************************************************
 * Composite that can present either a hyperlink to connect to
 * a server or (if connected) labels showing the connection
 * and a link for disconnecting from that server.
 */
public class ConnectionPanel extends Composite {
    private final CLabel titleLabel;
    private final CLabel nameLabel;
    private final CLabel databaseLabel;
    private final Composite linkPanel;
    private final Composite connectedPanel;
    private final StackLayout stack;
    private final Label spacer;

    /**
     * Package-visible; its visibility is set by updateToggleVisibility, and its disposal also
     * disposes the popup menu.
     */
    final Button toggleButton;

    public ConnectionPanel(final Composite parent, final ConnectionListener listener) {
        this(parent, listener, true);
    }

    public ConnectionPanel(final Composite parent, final ConnectionListener listener, final boolean showUseDb) {
        super(parent, SWT.NONE);

        // Two columns: the stacked panel, which grabs spare width, and the arrow button.
        setLayout(LayoutFactory.create().columns(2).build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());

        final Composite panel = new Composite(this, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        stack = new StackLayout();
        panel.setLayout(stack);

        linkPanel = new Composite(panel, SWT.NONE);
        linkPanel.setLayout(LayoutFactory.create().build());
        final Link link = new Link(linkPanel, SWT.NONE);
        link.setText("<a>Click here to connect to a server ...</a>");
        link.addSelectionListener(new ConnectLinkAdapter(this, listener));
        link.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());

        connectedPanel = new Composite(panel, SWT.NONE);
        // Eight columns hold one row: user icon, title, server icon, name, the optional database
        // icon and label, disconnect link and the spacer.
        connectedPanel.setLayout(LayoutFactory.create().columns(8).build());
        Label result = new Label(connectedPanel, SWT.NONE);
        result.setImage(IconManager.getIcon(IconKey.User));
        titleLabel = new CLabel(connectedPanel, SWT.NONE);
        result = new Label(connectedPanel, SWT.NONE);
        result.setImage(IconManager.getIcon(IconKey.ServerSql));
        nameLabel = new CLabel(connectedPanel, SWT.NONE);
        nameLabel.setLayoutData(GridDataBuilder.create().build());

        // Without the database row, databaseLabel stays null and setConnection skips it.
        if(!showUseDb) {
            databaseLabel = null;
        }
        else {
            result = new Label(connectedPanel, SWT.NONE);
            result.setImage(IconManager.getIcon(IconKey.Database));
            databaseLabel = new CLabel(connectedPanel, SWT.NONE);
            databaseLabel.setLayoutData(GridDataBuilder.create().build());
        }

        final Link disconnectLink = new Link(connectedPanel, SWT.NONE);
        disconnectLink.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());
        disconnectLink.setText("(<a>disconnect</a>)");
        disconnectLink.addSelectionListener(new DisconnectLinkAdapter(this, listener));
        spacer = new Label(connectedPanel, SWT.NONE);
        spacer.setText(" ");
        spacer.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // The spacer grabs leftover width, so its size reflects how much room the row has left.
        spacer.addControlListener(new SpacerResizeAdapter(this));

        // The menu belongs to the shell rather than this panel, so it is disposed explicitly when
        // the arrow button is.
        final Menu menu = new Menu(getShell(), SWT.POP_UP);
        UiThread.attachMenu(parent, menu);
        toggleButton = new Button(this, SWT.ARROW | SWT.DOWN);
        toggleButton.addSelectionListener(new ToggleMenuAdapter(this, menu, listener));
        toggleButton.addDisposeListener(event -> menu.dispose());
        toggleButton.setLayoutData(GridDataBuilder.create().grab(false, true).build());

        // Starts disconnected, showing the connect link.
        stack.topControl = linkPanel;
        refreshLayout();
    }

    /**
     * Adds one item to the given menu: Disconnect when connected, Connect to SQL Server otherwise.
     */
    void buildMenu(final Menu menu, final ConnectionListener listener) {
        if(isConnected()) {
            final MenuItem disconnectMenu = new MenuItem(menu, SWT.NONE);
            disconnectMenu.setText("Disconnect");
            disconnectMenu.addSelectionListener(new DisconnectMenuAdapter(this, listener));
        }
        else {
            final MenuItem item = new MenuItem(menu, SWT.NONE);
            item.setText("Connect to SQL Server");
            item.addSelectionListener(new ConnectMenuAdapter(this, listener));
        }
    }

    final void updateToggleVisibility() {
        // Deferred to a later UI-thread turn so the spacer bounds reflect the finished layout; the
        // button may be disposed by then, hence the check.
        UiThread.asyncExec(() -> {
            if(!toggleButton.isDisposed()) {
                // Shown only when the spacer is exactly 1 pixel wide; any other width hides it.
                boolean show = (spacer.getBounds().width == 1);
                toggleButton.setVisible(show);
            }
        });
    }

    private boolean isConnected() {
        return stack.topControl == connectedPanel;
    }

    public void showLinkPanel() {
        stack.topControl = linkPanel;
        refreshLayout();
    }

    protected void refreshLayout() {
        // Redraw is suspended during the full relayout to avoid intermediate painting and restored
        // in finally even if layout throws.
        setRedraw(false);
        try {
            layout(true, true);
        } finally {
            setRedraw(true);
        }
        updateToggleVisibility();
    }

    public void setConnection(final SqlConnection connection) {
        String db = connection.getDatabaseName();

        // For Oracle the title shows the database name, read before the "<default>" substitution
        // below, so a blank name gives a blank title; other types show the user name.
        if(connection.getDatabaseType().isOracle()) {
            titleLabel.setText(db);
        }
        else {
            titleLabel.setText(connection.getUsername());
        }
        String s = connection.getName();
        // A blank name such as "  " shows as "(unnamed connection)".
        nameLabel.setText(StringUtils.isBlank(s) ? "(unnamed connection)" : s);
        nameLabel.setToolTipText(connection.describe(true));

        if(databaseLabel != null) {
            if(StringUtils.isBlank(db)) {
                db = "<default>";
            }
            databaseLabel.setText(db);
        }

        stack.topControl = connectedPanel;
        refreshLayout();
    }
}
