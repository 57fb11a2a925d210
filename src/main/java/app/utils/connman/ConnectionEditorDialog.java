package app.utils.connman;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;
import org.pmw.tinylog.Logger;

import app.utils.gui.GridLayouts;
import t3.eldanex.gui.credential.CredentialWrapper;
import t3.eldanex.gui.credential.SshCredential;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.connman.repository.ConnectionRepository;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.ssh.ChatPanel;
import t3.utils.ssh.SshProfileForm;
import t3.utils.ssh.Participant;
import t3.utils.ssh.SshTunnelForm;
import t3.utils.connman.model.ServerDescription;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.ssl.RootCertSource;
import t3.utils.swt.GridDataBuilder;

/**
 * The connection editor of New Connection and Edit: name and server, the
 * {@link AuthenticationPanel}, TLS ({@link TlsSettingsPanel}), SSH tunnel and proxy
 * ({@link ConnectionSettingsPanel}), Import URI ({@link ImportUriListener}) and Test Connection
 * ({@link ConnectionTester}). It edits a copy; {@link #getConnection()} gives it after Save.
 */
public class ConnectionEditorDialog extends BaseDialog {

    private static final int IMPORT_URI_ID = IDialogConstants.CLIENT_ID + 1;
    private static final int TEST_ID = IDialogConstants.CLIENT_ID + 2;

    /** The copy being edited. */
    private final Connection3 connection;
    private final ConnectionFinderBase finder;

    ConnectionSettingsPanel fields;
    AuthenticationPanel authPanel;
    TlsSettingsPanel tlsPanel;
    Text nameText;
    Text hostText;
    Text portText;
    /**
     * The SSH tab's tunnel panel ({@link SshCredentialPanelFactory}): with SSH profiles, a profile
     * selector above the fields.
     */
    SshTunnelForm sshPanel;
    private Text proxyHostText;
    private Text proxyPortText;

    /**
     * @param connection the connection to edit (a copy with its id is edited), or null for a new one
     */
    public ConnectionEditorDialog(final Shell shell, final Connection3 connection, final ConnectionFinderBase finder) {
        super(shell, true);
        this.finder = finder;
        if (connection == null) {
            this.connection = new Connection3();
        } else {
            this.connection = new Connection3(connection);
            this.connection.setId(connection.getId());
        }
        setDialogTitle(connection == null ? "New Connection" : "Edit Connection");
    }

    /** The edited connection (not yet saved). */
    public Connection3 getConnection() {
        return connection;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        fields = new ConnectionSettingsPanel(area, SWT.NONE, connection) {
            @Override
            void importUri(final String uri, final boolean showErrors) {
                super.importUri(uri, showErrors);
                // the imported URI changed the connection: the fields show it
                loadServer();
                tlsPanel.setUseSsl(connection.usesSsl());
                tlsPanel.updateControls();
                authPanel.setSettings(new ConnectionSettings(connection));
            }
        };
        fields.setLayout(GridLayouts.columns(1));
        fields.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        final TabFolder tabs = new TabFolder(fields, SWT.TOP);
        tabs.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(560, -1).build());

        tab(tabs, "Server", createServerTab(tabs));
        tlsPanel = new TlsSettingsPanel(tabs, SWT.NONE);
        authPanel = new AuthenticationPanel(tabs, () -> tlsPanel, () -> new ConnectionSettings(connection));
        authPanel.refreshControls();
        // another mechanism shows other fields (and the security warning): the window fits them
        authPanel.authModeCombo.onSelectionChanged(mode -> updateShellSize());
        tab(tabs, "Authentication", authPanel);
        createTlsTab(tlsPanel);
        tab(tabs, "SSL", tlsPanel);
        tab(tabs, "SSH", createSshTab(tabs));
        tab(tabs, "Proxy", createProxyTab(tabs));

        loadServer();
        fields.updateControls();
        tlsPanel.updateControls();
        return area;
    }

    private static void tab(final TabFolder tabs, final String title, final Control control) {
        final TabItem item = new TabItem(tabs, SWT.NONE);
        item.setText(title);
        item.setControl(control);
    }

    private static Text field(final Composite parent, final String label, final int style) {
        new Label(parent, SWT.NONE).setText(label);
        final Text text = new Text(parent, SWT.BORDER | style);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return text;
    }

    private Composite createServerTab(final Composite parent) {
        final Composite tab = new Composite(parent, SWT.NONE);
        tab.setLayout(GridLayouts.columns(2));
        nameText = field(tab, "Connection name:", SWT.NONE);
        hostText = field(tab, "Server:", SWT.NONE);
        portText = field(tab, "Port:", SWT.NONE);
        return tab;
    }

    private void createTlsTab(final TlsSettingsPanel tls) {
        tls.setLayout(GridLayouts.columns(3));
        tls.selectionControl = new Button(tls, SWT.CHECK);
        tls.selectionControl.setText("Use SSL protocol to connect");
        tls.selectionControl.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        tls.selectionControl.addSelectionListener(new SelectionChangeListener(tls));
        tls.caFileText = field(tls, "Root CA file (PEM):", SWT.NONE);
        newButton(tls, "Browse...").addSelectionListener(new BrowseCaFileListener(tls));
        tls.certificateText = field(tls, "Client certificate:", SWT.NONE);
        newButton(tls, "Browse...").addSelectionListener(new ChooseCertificateListener(tls));
        tls.keyText = field(tls, "Client key:", SWT.NONE);
        new Label(tls, SWT.NONE);
        tls.keyPasswordButton = new Button(tls, SWT.CHECK);
        tls.keyPasswordButton.setText("Ask for the client key's password when connecting");
        tls.keyPasswordButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());

        tls.setUseSsl(connection.usesSsl());
        tls.caFileText.setText(connection.getCaFiles().isEmpty() ? "" : connection.getCaFiles().get(0));
        tls.certificateText.setText(connection.getClientCertificatePath());
        tls.keyText.setText(connection.getClientKeyPath());
        tls.keyPasswordButton.setSelection(connection.isClientKeyPasswordPrompted());
    }

    private static Button newButton(final Composite parent, final String text) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    private Composite createSshTab(final Composite parent) {
        final Composite tab = new Composite(parent, SWT.NONE);
        tab.setLayout(GridLayouts.columns(1));
        sshPanel = (SshTunnelForm) new SshCredentialPanelFactory(fields).createDialog(tab);
        sshPanel.setChatPanel(tunnelSettings(connection));
        if (sshPanel instanceof SshProfileForm) {
            // an edit after a profile was picked leaves the profile ("New Profile") and enables Save SSH Profile
            ((SshProfileForm) sshPanel).addChangeListeners();
        }
        return tab;
    }

    /**
     * The connection's SSH tunnel settings as the tunnel panels edit them (its own values, no
     * profile lookups).
     */
    public static ChatPanel tunnelSettings(final Connection3 connection) {
        final Participant ssh = connection.getParticipant();
        final ChatPanel settings = new ChatPanel();
        settings.useLocalCredentials();
        settings.setTunnelEnabled(ssh.isTunnelEnabled());
        settings.setServerDescription(new ConnectionConfig(ssh.getHost(), ssh.getPort()));
        settings.setAuthMode(ssh.getAuthMode());
        settings.setUsername(ssh.getUsername());
        settings.setSshPassword(new EncryptedSecret(ssh.getPassword()));
        settings.setPrivateKeyPath(ssh.getPrivateKeyPath());
        settings.setUsePrivateKeyPassword(ssh.isUsePrivateKeyPassword());
        settings.setPrivateKeyPassword(new EncryptedSecret(ssh.getPrivateKeyPassphrase()));
        return settings;
    }

    /** The saved SSH profile chosen in the SSH tab for the tunnel, or null (none, or a new one). */
    SshCredential chosenSshProfile() {
        if (sshPanel instanceof SshProfileForm && sshPanel.isUseTunnel()) {
            final SshCredential profile = ((SshProfileForm) sshPanel).getCurrentCredential();
            return profile == null || Strings.isNullOrEmpty(profile.getName()) ? null : profile;
        }
        return null;
    }

    /**
     * Assigns the chosen SSH profile to the connection in the profile store, or drops its profile
     * when none is chosen. A profile is assigned to saved connections only, so a new connection is
     * saved first.
     */
    private void assignSshProfile() {
        fields.credentialService.ifPresent(credentials -> {
            final SshCredential profile = chosenSshProfile();
            try {
                if (profile == null) {
                    credentials.clearAssignment(connection);
                    return;
                }
                if (finder instanceof ConnectionRepository
                        && ((ConnectionRepository) finder).getConnection(connection.getId()) == null) {
                    ((ConnectionRepository) finder).saveConnections(List.of(connection));
                }
                credentials.assignToConnection(profile, connection, "connectionDialog");
            } catch (Exception e) {
                Logger.error(e, "Cannot assign the SSH profile");
                MessageDialogs.showError(getShell(), "SSH Profile", e);
            }
        });
    }

    private Composite createProxyTab(final Composite parent) {
        final Composite tab = new Composite(parent, SWT.NONE);
        tab.setLayout(GridLayouts.columns(1));
        fields.proxyButton = new Button(tab, SWT.CHECK);
        fields.proxyButton.setText("Connect through a SOCKS5 proxy");
        fields.proxyButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> fields.updateControls()));
        final Composite settings = new Composite(tab, SWT.NONE);
        settings.setLayout(GridLayouts.columns(2));
        settings.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        fields.proxySettings = settings;
        proxyHostText = field(settings, "Proxy host:", SWT.NONE);
        proxyPortText = field(settings, "Proxy port:", SWT.NONE);
        final Proxy proxy = connection.getProxy();
        if (proxy != null && proxy.address() instanceof InetSocketAddress) {
            final InetSocketAddress address = (InetSocketAddress) proxy.address();
            fields.proxyButton.setSelection(true);
            proxyHostText.setText(address.getHostString());
            proxyPortText.setText(String.valueOf(address.getPort()));
        }
        return tab;
    }

    /** Name and servers from the connection into the fields. */
    private void loadServer() {
        nameText.setText(connection.getName() == null ? "" : connection.getName());
        final boolean several = connection.getHosts().size() > 1;
        hostText.setText(several
                ? connection.getHosts().stream().map(ServerDescription::getLabel).collect(Collectors.joining(","))
                : connection.getHost());
        portText.setText(several ? "" : String.valueOf(connection.getPort()));
    }

    /** All fields into the connection. */
    void readControls() {
        connection.setName(nameText.getText().trim());
        final String hosts = hostText.getText().trim();
        if (hosts.contains(",")) {
            connection.setServers(hosts, portText.getText());
        } else {
            connection.setHostAndPort(hosts, portText.getText());
        }
        authPanel.readControls();
        authPanel.writeTo(connection);
        connection.setPassword(authPanel.getPasswordChars(), false);

        connection.setSslEnabled(tlsPanel.selectionControl.getSelection());
        connection.setCaPath(tlsPanel.caFileText.getText().trim());
        if (!connection.getCaFiles().isEmpty()) {
            connection.setCertSource(RootCertSource.FROM_FILE);
        }

        sshPanel.validate();
        connection.setSshCredential(new CredentialWrapper(sshPanel.getChatPanel()));
        connection.setSshEnabled(sshPanel.isUseTunnel());

        final Integer proxyPort = ConnectionConfig.parsePort(proxyPortText.getText());
        connection.setProxy(fields.proxyButton.getSelection() && proxyPort != null && !proxyHostText.getText().isBlank()
                ? new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(proxyHostText.getText().trim(), proxyPort))
                : null);
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IMPORT_URI_ID, "Import URI...", false)
                .addSelectionListener(new ImportUriListener(fields));
        createButton(parent, TEST_ID, "Test Connection", false);
        createButton(parent, IDialogConstants.OK_ID, "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(final int buttonId) {
        if (buttonId == TEST_ID) {
            testConnection();
        } else if (buttonId != IMPORT_URI_ID) {
            super.buttonPressed(buttonId);
        }
    }

    /** Shows the {@link ConnectionTester} for the settings as entered and runs its test. */
    ConnectionTester testConnection() {
        readControls();
        final ConnectionTester tester = new ConnectionTester(getShell(), connection, finder);
        tester.setBlockOnOpen(false);
        tester.open();
        tester.testConnection();
        return tester;
    }

    @Override
    protected void okPressed() {
        readControls();
        assignSshProfile();
        super.okPressed();
    }
}
