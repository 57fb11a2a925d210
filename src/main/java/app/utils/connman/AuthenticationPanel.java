/*
 * Builds an SWT form for choosing how a MongoDB connection authenticates and for editing each
 * mechanism's credentials, keeping an edited copy of the settings in plain fields next to the
 * widgets. loadFrom fills those fields from a ConnectionSettings, refreshControls pushes them into
 * every mechanism panel and selects the mode, readControls pulls back only the values of the
 * selected mode, and writeTo copies the fields into a Connection3. A StackLayout shows one panel
 * per mechanism. When the combo changes, updateForAuthMode swaps that panel, carries the user name
 * and secret across, adjusts the TLS panel reached through detailsSupplier and toggles the upgrade
 * banner. The constructor only calls loadFrom, so the controls stay empty until setSettings or
 * refreshControls runs.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.Supplier;

import t3.common.license.LicenseSession;
import t3.common.license.account.LmLicense;
import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.AppInfo2;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import app.utils.gui.DurationCombo;
import app.utils.gui.FontFactory;
import app.utils.gui.GridLayouts;
import app.utils.gui.LinkImagePanel;
import app.utils.gui.ThemeFont;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.policy.PolicySettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Four-column grid: the mode label and combo, the security link, then full-width rows for the
 * panel stack, the upgrade banner and the database visibility options.
 */
public class AuthenticationPanel extends Composite
{

	/**
	 * Also remembers the previous selection, which updateForAuthMode reads to know which panel to
	 * copy credentials from.
	 */
	DurationCombo authModeCombo;

	/**
	 * Shown only for NONE and SHA1. Its GridData exclude flag is switched together with its
	 * visibility so that, when hidden, it takes no space.
	 */
	Link securityLink;

	Composite visibilityPanel;

	OidcPanel oidcPanel;

	/**
	 * Parent of every mechanism panel; the topControl of its StackLayout decides which one is
	 * shown.
	 */
	Composite stackContainer;

	Composite noAuthPanel;

	/**
	 * Shared by SHA256 and SHA1, and holds the user name, the authentication database and the
	 * password.
	 */
	PasswordField scramPanel;

	Composite ldapPanel;

	Composite kerberosPanel;

	Composite x509Panel;

	Composite awsPanel;

	private Text kerberosUserText;

	Text kerberosPasswordText;

	private Text accessKeyIdText;

	Text secretAccessKeyText;

	Button sessionTokenButton;

	private Label sessionTokenLabel;

	private Text sessionTokenText;

	private Text ldapUserText;

	Text ldapPasswordText;

	Button overrideDefaultsButton;

	ToolBar serviceNameHintBar;

	private Label serviceNameLabel;

	private Label realmLabel;

	private Label kdcLabel;

	private Text serviceNameText;

	private Text realmText;

	private Text kdcText;

	private Button canonicalizeHostnameButton;

	private Label databasesLabel;

	Button manualDatabasesButton;

	private Text visibleDatabasesText;

	private Label databasesHintLabel;

	Button showAllDatabasesButton;

	Button showAuthDatabaseButton;

	private final char nullChar = '\0';

	/**
	 * Mask character for password fields that are not built with PASSWORD_TEXT; it is final and
	 * assigned in the constructor.
	 */
	final char echoChar;

	/**
	 * Read once at construction. When true, every reveal button is disabled and its tooltip gets a
	 * notice in front.
	 */
	private final boolean revealDisabled = PolicySettings.isShowPasswordDisabled();

	// data to be edited
	// ~~~~~~~~~~~~~~~~~

	private AuthMechanism authMode = AuthMechanism.DEFAULT;

	/**
	 * Together with the fields below, this is the edited copy of the settings: filled by loadFrom
	 * or readControls, and used by refreshControls and writeTo.
	 */
	private String authDatabase;

	private String userName;

	/**
	 * Starts as an empty array rather than null. getPasswordChars hands out this array itself, so
	 * a caller that clears it also clears this panel's copy.
	 */
	private char[] passwordChars = new char[0];

	/**
	 * readControls sets this to an empty array when manual listing is off; refreshControls checks
	 * its length to restore the manual checkbox.
	 */
	private String[] visibleDatabases;

	private String serviceName;

	private String realm;

	private String kdc;

	private boolean canonicalizeHostname;

	/**
	 * Null or empty means no token; refreshControls derives the include checkbox from that.
	 */
	private String sessionToken;

	/**
	 * Mirrors of the two visibility checkboxes; they are read from the widgets only in
	 * readControls.
	 */
	boolean showAllDatabases;

	boolean showAuthDatabase;

	/**
	 * Returns the TLS settings panel or null; every use here checks for null, then casts the
	 * result to TlsSettingsPanel.
	 */
	Supplier detailsSupplier;

	private LinkImagePanel upgradeBanner;

	public AuthenticationPanel(Composite composite, Supplier detailsSupplier, Supplier supplier)
	{
		super(composite, SWT.NONE);

		this.detailsSupplier = detailsSupplier;
		// Only the data fields are filled here, because no widget exists yet; the controls show
		// nothing of these values until refreshControls runs.
		loadFrom((ConnectionSettings) supplier.get());

		setLayout(LayoutFactory.create().columns(4).equalWidth(false).margins(10, 10).spacing(5, 5).extendedMargins(0, 0, 0, 0).build());

		/* Create Mode */
		/* =========== */
		createAuthModeSection(this);

		/*Create data panel */
		/*================= */
		stackContainer = new Composite(this, SWT.NONE);
		stackContainer.setLayoutData(GridDataBuilder.create()
			.span(4, 1)
			.indent(0, 5)
			.grab(true, true)
			.build());

		StackLayout layout = new StackLayout();
		stackContainer.setLayout(layout);

		// echoChar must be set before the panels below are created, because scramPanel and the
		// Kerberos password field read it. It is an asterisk outside macOS and Windows and a
		// filled circle on them.
		if (!OperatingSystem.isMac() && !OperatingSystem.isWindows())
		{
			echoChar = '*';
		}
		else
		{
			echoChar = '\u25CF';
		}

		/* Create different settings based on the authentication mode
		 */
		/* ===================================================== */

		oidcPanel = new OidcPanel(stackContainer);

		/* No authentication */
		noAuthPanel = createNoAuthPanel(stackContainer);

		/* Scram */
		scramPanel = new PasswordField(stackContainer, nullChar, echoChar, revealDisabled);

		/* Kerberos */
		kerberosPanel = createKerberosPanel(stackContainer);

		/* AWS Authentication */
		awsPanel = createAwsPanel(stackContainer);

		/* LDAP */
		ldapPanel = createLdapPanel(stackContainer);

		/* X509*/
		x509Panel = createX509Panel(stackContainer);

		/* Show the nothing panel */
		layout.topControl = noAuthPanel;

		/* special upgrade to Ultimate banner */
		createUpgradeBanner(this);

		/* visibility properties */
		visibilityPanel = createVisibilityPanel(this);

		// GridData is required here because setVisibilityPanelVisible casts the layout data and
		// toggles its exclude flag.
		visibilityPanel.setLayoutData(GridDataBuilder.create()
			.span(4, 1)
			.build());
	}

	private void createUpgradeBanner(Composite parent)
	{
		// Created with empty text and a warning icon, then hidden; showUltimateBanner supplies the
		// text and the click handler.
		upgradeBanner = new LinkImagePanel(parent, "", IconKey.Warning, null, SWT.WRAP);
		upgradeBanner.setVisible(false);
	}

	public Composite createAuthModeSection(Composite composite)
	{
		// Label: authentication mode
		new Label(composite, SWT.NONE).setText("Authentication Mode:");

		// ComboBox: authentication mode
		List list = new ArrayList();
		// The combo lists the items in this order. Under the ROBO flag only NONE, SHA256, SHA1 and
		// X509 are offered, and OIDC also needs its own flag.
		list.add(AuthMechanism.NONE);
		list.add(AuthMechanism.SHA256);
		list.add(AuthMechanism.SHA1);
		list.add(AuthMechanism.X509);
		if (!FeatureFlags.ROBO.isEnabled())
		{
			list.add(AuthMechanism.KERBEROS);
			list.add(AuthMechanism.LDAP);
			list.add(AuthMechanism.MONGODB_AWS);
			if (FeatureFlags.MONGODB_OIDC.isEnabled())
			{
				list.add(AuthMechanism.OIDC);
			}
		}

		// Items are labelled by getDisplayNameWithLicenseRestriction, the same text
		// updateForAuthMode scans to decide whether to show the banner. NONE is the initial value.
		authModeCombo = new DurationCombo(composite, list, AuthMechanism.NONE,
			(Function<AuthMechanism, String>) AuthMechanism::getDisplayNameWithLicenseRestriction);
		authModeCombo.setLayoutData(GridDataBuilder.create()
			.span(3, 1)
			.grab(true, false)
			.build());
		// Every selection change reruns updateForAuthMode, which swaps panels and copies
		// credentials.
		authModeCombo.onSelectionChanged(obj -> {
			updateForAuthMode();
		});

		// Link: security warning

		securityLink = new Link(composite, SWT.WRAP);
		// A FILL alignment with a width hint of 0 lets the wrapped text follow the parent's width
		// instead of widening the dialog.
		securityLink.setLayoutData(GridDataBuilder.create()
			.align(SWT.FILL, SWT.CENTER)
			.hint(0, SWT.DEFAULT)
			.span(4, 1)
			.build());
		securityLink.setFont(FontFactory.getFont(ThemeFont.SPECIAL_INFO_MESSAGE_FONT, Display.getCurrent()));
		securityLink.setText(
			"You have chosen an authentication method which might make your MongoDB instance vulnerable to attacks.\n"
			+ "Please refer to the <a>MongoDB Security Checklist</a> to help secure your database(s).");
		securityLink.addSelectionListener(new SecurityLinkListener(this));

		// A filler row spanning all four columns separates the mode section from the panel stack.
		UiThread.addFiller(composite, new Point(4, 1), new Point(0, 5));

		return composite;
	}

	private Composite createNoAuthPanel(Composite parent)
	{
		return new Composite(parent, SWT.NONE);
	}

	public Composite getNoAuthPanel()
	{
		return noAuthPanel;
	}

	public void setScramUserName(String userName)
	{
		scramPanel.setUserName(userName);
	}

	public void setScramAuthDatabase(String authDatabase)
	{
		scramPanel.setAuthDatabase(authDatabase);
	}

	public void setScramPasswordChars(char[] chars)
	{
		scramPanel.setPasswordChars(chars);
	}

	/**
	 * The text getters of this class strip surrounding whitespace, except getSessionToken and
	 * getVisibleDatabasesText; password getters return the characters as entered.
	 */
	public String getScramUserName()
	{
		return scramPanel.getUserName().strip();
	}

	public String getScramAuthDatabase()
	{
		return scramPanel.getAuthDatabase().strip();
	}

	public char[] getScramPasswordChars()
	{
		return scramPanel.getPasswordChars();
	}

	private Composite createKerberosPanel(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutFactory.createDefault().columns(4).spacing(5, 5).build());

		// user name

		new Label(composite, SWT.NONE).setText("User name:");
		kerberosUserText = WidgetFactory.TEXT.create(composite);
		kerberosUserText.setLayoutData(GridDataBuilder.createDefault()
			.align(SWT.FILL, SWT.CENTER)
			.grab(true, false)
			.span(3, 1)
			.build());
		// the realm part after '@' is always upper case
		kerberosUserText.addModifyListener(e -> {
			String text = kerberosUserText.getText();
			String newValue = text;

			int atPosition = newValue.indexOf('@');
			if (atPosition >= 0)
			{
				newValue = newValue.substring(0, atPosition)
					+ newValue.substring(atPosition).toUpperCase();
			}

			// Rewriting only when the value changed ends the loop. setText fires this listener
			// again, and the second pass finds nothing to change.
			if (!newValue.equals(text))
			{
				// The caret goes back to the start of the old selection so typing continues in
				// place; a selected range is not kept.
				Point selection = kerberosUserText.getSelection();
				kerberosUserText.setText(newValue);
				kerberosUserText.setSelection(selection.x);
			}
		});

		// password

		new Label(composite, SWT.NONE).setText("Password (optional):");

		Composite tempComposite = new Composite(composite, SWT.NONE);
		tempComposite.setLayoutData(GridDataBuilder.createDefault()
			.align(SWT.FILL, SWT.TOP)
			.grab(true, false)
			.span(3, 1)
			.build());
		tempComposite.setLayout(LayoutFactory.create().columns(2).equalWidth(false).margins(0, 0)
			.spacing(0, 5).extendedMargins(0, 0, 0, 0).build());

		kerberosPasswordText = WidgetFactory.TEXT.create(tempComposite);
		kerberosPasswordText.setLayoutData(GridDataBuilder.create()
			.align(SWT.FILL, SWT.TOP)
			.grab(true, false)
			.span(1, 1)
			.build());

		// This field is a plain text widget masked with echoChar, unlike the LDAP and AWS secret
		// fields, which are built with PASSWORD_TEXT.
		kerberosPasswordText.setEchoChar(echoChar);

		ToolBar subToolbar = WidgetFactory.TOOLBAR.create(tempComposite);
		subToolbar.setLayoutData(GridDataBuilder.create()
			.align(SWT.RIGHT, SWT.CENTER)
			.grab(false, false)
			.build());

		ToolItem tempToolItem = new ToolItem(subToolbar, SWT.PUSH);
		tempToolItem.setImage(IconManager.getIcon(IconKey.ShowPassword));
		tempToolItem.addSelectionListener(new RevealPasswordListener(this, tempToolItem));

		String toolbarTooltip = "In most cases, you won't have to "
				+ "provide the password when using Kerberos authentication.\n"
				+ "\n"
				+ "However, in some cases, DataPilot might have to request a Kerberos ticket in "
				+ "your name from the KDC.\n"
				+ "\n"
				+ "Passwords are encrypted for storage.\n"
				+ "\n"
				+ "If you preferred we didn't store the password, "
				+ "leave this field blank.\n"
				+ "You will then be prompted for a password on demand.";

		// Under the reveal policy the button stays in place but is disabled, and the tooltip
		// starts with the reason; the AWS and LDAP panels repeat this pattern.
		if (revealDisabled)
		{
			tempToolItem.setEnabled(false);
			toolbarTooltip = "The option to reveal passwords has been disabled in this installation.\n"
					+ "\n" + toolbarTooltip;
		}

		UiThread.setHelpTooltip(subToolbar, toolbarTooltip, 200);

		// hidden mode field

		Label tempLabel = new Label(composite, SWT.NONE);
		tempLabel.setText("Authentication Mode:");
		tempLabel.setVisible(false);

		// An invisible label and three empty labels fill one four-column row, leaving a blank line
		// before the override checkbox without breaking column alignment.
		for (int rowIndex = 0; rowIndex < 3; rowIndex++)
		{
			new Label(composite, SWT.NONE);
		}

		overrideDefaultsButton = new Button(composite, SWT.CHECK);
		overrideDefaultsButton.setLayoutData(GridDataBuilder.createDefault()
			.span(4, 1)
			.build());
		overrideDefaultsButton.setText("Override default settings");
		overrideDefaultsButton.addSelectionListener(new ButtonSelectionListener(this));

		serviceNameLabel = new Label(composite, SWT.NONE);
		serviceNameLabel.setText("Service Name:");

		serviceNameText = WidgetFactory.TEXT.create(composite);
		// Spans two columns so the hint toolbar can take the fourth cell of the row.
		serviceNameText.setLayoutData(GridDataBuilder.create()
			.align(SWT.FILL, SWT.CENTER)
			.grab(true, false)
			.span(2, 1)
			.build());

		serviceNameHintBar = WidgetFactory.TOOLBAR.create(composite);
		serviceNameHintBar.setLayoutData(GridDataBuilder.create()
			.align(SWT.RIGHT, SWT.CENTER)
			.grab(false, false)
			.build());

		UiThread.setHelpTooltip(
			serviceNameHintBar,
			"This is used when the service's name is different that the default 'mongodb'.");

		realmLabel = new Label(composite, SWT.NONE);
		realmLabel.setText("REALM:");
		realmText = WidgetFactory.TEXT.create(composite);
		realmText.setLayoutData(GridDataBuilder.create()
			.align(SWT.FILL, SWT.CENTER)
			.grab(true, false)
			.span(3, 1)
			.build());

		kdcLabel = new Label(composite, SWT.NONE);
		kdcLabel.setText("KDC:");
		kdcText = WidgetFactory.TEXT.create(composite);
		kdcText.setLayoutData(GridDataBuilder.create()
			.align(SWT.FILL, SWT.CENTER)
			.grab(true, false)
			.span(3, 1)
			.build());

		canonicalizeHostnameButton = new Button(composite, SWT.CHECK);
		canonicalizeHostnameButton.setLayoutData(GridDataBuilder.create()
			.align(SWT.FILL, SWT.CENTER)
			.grab(true, false)
			.span(4, 1)
			.build());
		canonicalizeHostnameButton.setText("Enable hostname canonicalization");

		// The advanced Kerberos fields start hidden; refreshControls shows them when the stored
		// values differ from the defaults.
		setKerberosAdvancedVisible(false);

		return composite;
	}

	/**
	 * Only changes visibility. No exclude flag is set, so the grid still reserves space for the
	 * hidden rows.
	 */
	public void setKerberosAdvancedVisible(boolean mode)
	{
		serviceNameLabel.setVisible(mode);
		serviceNameText.setVisible(mode);
		serviceNameHintBar.setVisible(mode);

		realmLabel.setVisible(mode);
		realmText.setVisible(mode);

		kdcLabel.setVisible(mode);
		kdcText.setVisible(mode);

		canonicalizeHostnameButton.setVisible(mode);
	}

	public void setKerberosUserName(String userName)
	{
		kerberosUserText.setText(userName);
	}

	public void setKerberosPasswordChars(char[] password)
	{
		kerberosPasswordText.setTextChars(password);
	}

	public void setKerberosKdc(String kdc)
	{
		kdcText.setText(kdc);
	}

	public void setKerberosRealm(String realm)
	{
		realmText.setText(realm);
	}

	public void setKerberosServiceName(String serviceName)
	{
		serviceNameText.setText(serviceName);
	}

	public void setOverrideDefaults(boolean selected)
	{
		overrideDefaultsButton.setSelection(selected);
	}

	public void setCanonicalizeHostname(boolean canonicalize)
	{
		canonicalizeHostnameButton.setSelection(canonicalize);
	}

	public String getKerberosRealm()
	{
		return realmText.getText().strip();
	}

	public String getKerberosServiceName()
	{
		return serviceNameText.getText().strip();
	}

	public String getKerberosKdc()
	{
		return kdcText.getText().strip();
	}

	public boolean getCanonicalizeHostname()
	{
		return canonicalizeHostnameButton.getSelection();
	}

	public String getKerberosUserName()
	{
		return kerberosUserText.getText().strip();
	}

	public char[] getKerberosPasswordChars()
	{
		return kerberosPasswordText.getTextChars();
	}

	public Composite getKerberosPanel()
	{
		return kerberosPanel;
	}

	private Composite createAwsPanel(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutFactory.createDefault().columns(4).spacing(5, 5).build());

		new Label(composite, SWT.NONE).setText("Access Key ID:");
		accessKeyIdText = WidgetFactory.TEXT.create(composite);
		accessKeyIdText.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.span(3, 1)
				.build());

		// secret access key

		new Label(composite, SWT.NONE).setText("Secret Access Key:");

		Composite tempComposite = new Composite(composite, SWT.NONE);
		tempComposite.setLayoutData(GridDataBuilder.createDefault()
				.align(SWT.FILL, SWT.TOP)
				.grab(true, false)
				.span(3, 1)
				.build());
		tempComposite.setLayout(LayoutFactory.create().columns(2).equalWidth(false).margins(0, 0)
				.spacing(0, 5).extendedMargins(0, 0, 0, 0).build());

		// PASSWORD_TEXT supplies the masking here, so echoChar is not applied.
		secretAccessKeyText = WidgetFactory.PASSWORD_TEXT.create(tempComposite);
		secretAccessKeyText.setLayoutData(GridDataBuilder.createDefault()
				.align(SWT.FILL, SWT.TOP)
				.grab(true, false)
				.span(1, 1)
				.build());

		ToolBar secretKeyToolbar = WidgetFactory.TOOLBAR.create(tempComposite);
		secretKeyToolbar.setLayoutData(GridDataBuilder.createDefault()
			.align(SWT.RIGHT, SWT.CENTER)
			.grab(false, false)
			.build());

		ToolItem revealKeyToolItem = new ToolItem(secretKeyToolbar, SWT.PUSH);
		revealKeyToolItem.setImage(IconManager.getIcon(IconKey.ShowPassword));
		revealKeyToolItem.addSelectionListener(new TogglePasswordListener(this, revealKeyToolItem));

		String secretKeyToolbarTooltip = "Secret access keys are encrypted for storage.\n"
				+ "\n"
				+ "If you prefer we didn't store the key, "
				+ "leave this field blank.\n"
				+ "You will then be prompted for a secret key when "
				+ "you attempt to connect to the server.";
		if (revealDisabled)
		{
			revealKeyToolItem.setEnabled(false);
			secretKeyToolbarTooltip = "The option to reveal passwords has been disabled in this installation.\n"
					+ "\n" + secretKeyToolbarTooltip;
		}

		UiThread.setHelpTooltip(secretKeyToolbar, secretKeyToolbarTooltip, 200);

		// A blank full-width row separates the secret key from the session token checkbox.
		addSpacerLabel(composite, 4);

		sessionTokenButton = new Button(composite, SWT.CHECK);
		sessionTokenButton.setLayoutData(GridDataBuilder.createDefault()
				.span(4, 1)
				.build());
		sessionTokenButton.setText("Include session token");
		sessionTokenButton.addSelectionListener(new SessionTokenListener(this));

		sessionTokenLabel = new Label(composite, SWT.NONE);
		sessionTokenLabel.setText("Session Token (optional):");
		// The token label and field start hidden; setSessionTokenVisible shows them, and
		// refreshControls ties that to whether a token is stored.
		sessionTokenLabel.setVisible(false);

		sessionTokenText =
				WidgetFactory.TEXT.create(composite);
		sessionTokenText.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.span(2, 1)
				.build());

		sessionTokenText.setVisible(false);
		return composite;
	}

	protected void setSessionTokenVisible(boolean visible)
	{
		sessionTokenLabel.setVisible(visible);
		sessionTokenText.setVisible(visible);
	}

	private void addSpacerLabel(Composite secretPanel, int span)
	{
		new Label(secretPanel, SWT.NONE)
			.setLayoutData(GridDataBuilder.create()
				.span(span, 1)
				.build());
	}

	public String getAccessKeyId()
	{
		return accessKeyIdText.getText().strip();
	}

	public void setAccessKeyId(String value)
	{
		accessKeyIdText.setText(value);
	}

	public char[] getSecretAccessKeyChars()
	{
		return secretAccessKeyText.getTextChars();
	}

	public void setSecretAccessKeyChars(char[] value)
	{
		secretAccessKeyText.setTextChars(value);
	}

	public String getSessionToken()
	{
		// Returned without stripping, so whitespace in the token is kept.
		return sessionTokenText.getText();
	}

	public void setSessionToken(String value)
	{
		sessionTokenText.setText(value);
	}

	public boolean isIncludeSessionToken()
	{
		return sessionTokenButton.getSelection();
	}

	public void setIncludeSessionToken(boolean value)
	{
		sessionTokenButton.setSelection(value);
	}

	public Composite getAwsPanel()
	{
		return awsPanel;
	}

	private Composite createLdapPanel(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutFactory.createDefault().columns(4).spacing(5, 5).build());

		// user name

		new Label(composite, SWT.NONE).setText("User name:");
		ldapUserText = WidgetFactory.TEXT.create(composite);
		ldapUserText.setLayoutData(GridDataBuilder.create()
			.align(SWT.FILL, SWT.CENTER)
			.grab(true, false)
			.span(3, 1)
			.build());

		// password

		new Label(composite, SWT.NONE).setText("Password:");

		Composite tempComposite = new Composite(composite, SWT.NONE);
		tempComposite.setLayoutData(GridDataBuilder.create()
			.align(SWT.FILL, SWT.TOP)
			.grab(true, false)
			.span(3, 1)
			.build());
		tempComposite.setLayout(LayoutFactory.create().columns(2).equalWidth(false).margins(0, 0)
			.spacing(0, 5).extendedMargins(0, 0, 0, 0).build());

		ldapPasswordText = WidgetFactory.PASSWORD_TEXT.create(tempComposite);
		ldapPasswordText.setLayoutData(GridDataBuilder.create()
			.align(SWT.FILL, SWT.TOP)
			.grab(true, false)
			.span(1, 1)
			.build());

		ToolBar ldapPasswordToolbar = WidgetFactory.TOOLBAR.create(tempComposite);
		ldapPasswordToolbar.setLayoutData(GridDataBuilder.create()
			.align(SWT.RIGHT, SWT.CENTER)
			.grab(false, false)
			.build());

		ToolItem ldapPasswordToolItem = new ToolItem(ldapPasswordToolbar, SWT.PUSH);
		ldapPasswordToolItem.setImage(IconManager.getIcon(IconKey.ShowPassword));
		ldapPasswordToolItem.addSelectionListener(new PasswordToggleListener(this, ldapPasswordToolItem));

		String toolbarTooltip = "Passwords are encrypted for storage.\n"
				+ "\n"
				+ "If you preferred we didn't store the password, "
				+ "leave this field blank.\n"
				+ "You will then be prompted for a password when "
				+ "you attempt to connect to the server.";

		if (revealDisabled)
		{
			ldapPasswordToolItem.setEnabled(false);
			toolbarTooltip = "The option to reveal passwords has been disabled in this installation.\n"
					+ "\n" + toolbarTooltip;
		}

		UiThread.setHelpTooltip(ldapPasswordToolbar, toolbarTooltip, 200);

		// hidden mode field

		Label tempLabel = new Label(composite, SWT.NONE);
		tempLabel.setText("Authentication Mode:");
		tempLabel.setVisible(false);

		// The same spacer trick as in the Kerberos panel: a hidden label plus a three-column empty
		// label form a blank row, and one more empty label starts the next row.
		tempLabel = new Label(composite, SWT.NONE);
		tempLabel.setLayoutData(GridDataBuilder.create()
			.span(3, 1)
			.build());

		tempLabel = new Label(composite, SWT.NONE);
		tempLabel.setText("");

		return composite;
	}

	public char[] getLdapPasswordChars()
	{
		return ldapPasswordText.getTextChars();
	}

	public void setLdapPasswordChars(char[] password)
	{
		ldapPasswordText.setTextChars(password);
	}

	public Composite getLdapPanel()
	{
		return ldapPanel;
	}

	public String getLdapUserName()
	{
		return ldapUserText.getText().strip();
	}

	public void setLdapUserName(String userName)
	{
		ldapUserText.setText(userName);
	}

	private Composite createX509Panel(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutFactory.createDefault().spacing(5, 5).build());

		Link link = new Link(composite, SWT.NONE);
		link.setLayoutData(GridDataBuilder.create()
			.build());
		// The anchor around "SSL tab" is the only clickable part; clicking it goes to the listener
		// added below.
		link.setText("X.509 Authentication requires SSL in order to work.\n\n"
			+ "Both the Root CA Certificate as well as the Client Certificate are necessary.\n\n"
			+ "You should set these in the <a>SSL tab</a>.\n");
		link.addSelectionListener(new ButtonSelectionAdapter(this));

		return composite;
	}

	public Composite getX509Panel()
	{
		return x509Panel;
	}

	private void createKerberosLdapLink(Composite composite)
	{
		// Adds the link only when the license lacks the Kerberos and LDAP feature; otherwise
		// nothing is created.
		if (!AppInfo.getLicenseContext()
			.getLicenseInfo()
			.hasFeature(AppFeature.KERBEROS_AND_LDAP_AUTH))
		{
			Link link = new Link(composite, SWT.NONE);
			link.setText("<a href=\"#internal-link\">I would like to authenticate using Kerberos (GSSAPI) "
					+ "or LDAP (PLAIN)</a>");
			link.setLayoutData(GridDataBuilder.create()
					.span(4, 1)
					.build());
			link.addSelectionListener(new OpenHelpListener(this));
		}
	}

	// --- Create visibility panel
	// ------------------------------------------------------------------
	private Composite createVisibilityPanel(Composite composite)
	{
		Composite outerComposite = new Composite(composite, SWT.NONE);
		outerComposite.setLayout(LayoutFactory.createDefault().columns(4).build());

		// A filler row adds space between the panel stack and the checkboxes.
		UiThread.addFiller(outerComposite, new Point(4, 1), new Point(0, 5));

		Composite composite1 = new Composite(outerComposite, SWT.NONE);
		composite1.setLayoutData(GridDataBuilder.create()
			.grab(true, false)
			.span(4, 1)
			.build());
		// Two columns, so each checkbox spanning both takes a full row.
		composite1.setLayout(GridLayouts.gridLayout(2));

		showAuthDatabaseButton = new Button(composite1, SWT.CHECK);
		showAuthDatabaseButton.setText("Always show the authentication database of the user account");
		showAuthDatabaseButton.setLayoutData(GridDataBuilder.createDefault()
			.span(2, 1)
			.build());
		showAuthDatabaseButton.addSelectionListener(new AuthDatabaseListener(this));

		showAllDatabasesButton = new Button(composite1, SWT.CHECK);
		showAllDatabasesButton.setText("Always show all databases and collections defined in roles of the user account");
		showAllDatabasesButton.setLayoutData(GridDataBuilder.createDefault()
			.span(2, 1)
			.build());
		showAllDatabasesButton.addSelectionListener(new CheckboxStateListener(this));

		// This checkbox has no span and takes a single cell. The help tooltip is attached to the
		// whole checkbox group, not to one box.
		manualDatabasesButton = new Button(composite1, SWT.CHECK);
		manualDatabasesButton.setText("Manually list additional visible databases by their names");
		manualDatabasesButton.addSelectionListener(new ManualDatabasesListener(this));

		// The text is formatted with the product name from AppInfo, and %n produces platform line
		// breaks.
		UiThread.setHelpTooltip(
			composite1,
			String.format(
				"Non-admin users typically are not authorized to list the names of the databases on the server."
				+ "%n%nIn most cases, %s will discover the databases visible to these users automatically. "
				+ "However, in some cases (e.g. when connecting to a secondary), such user information isn't available."
				+ "%n%nFor these cases, you can manually specify the database names that should be visible to the user here.",
					AppInfo.getProductName()
			),
			450
		);

		databasesLabel = new Label(outerComposite, SWT.NONE);
		databasesLabel.setText("Databases:");

		visibleDatabasesText = WidgetFactory.TEXT.create(outerComposite);
		visibleDatabasesText.setLayoutData(GridDataBuilder.create()
			.grab(true, false)
			.span(3, 1)
			.build());

		// An empty cell under the Databases label lines the hint up beneath the text field.
		new Label(outerComposite, SWT.NONE);

		databasesHintLabel = new Label(outerComposite, SWT.NONE);
		databasesHintLabel.setText("Databases visible for non-admin users (comma-separated)");

		databasesHintLabel.setLayoutData(GridDataBuilder.create()
			.grab(true, false)
			.span(3, 1)
			.build());

		return outerComposite;
	}


	/**
	 * The database list is visible only while the visibility panel is shown and manual listing is
	 * checked; see setVisibilityPanelVisible.
	 */
	final void setDatabaseListVisible(boolean mode)
	{
		databasesLabel.setVisible(mode);

		visibleDatabasesText.setVisible(mode);

		databasesHintLabel.setVisible(mode);
	}

	protected void setVisibilityPanelVisible(boolean mode)
	{
		((GridData) visibilityPanel.getLayoutData()).exclude = !mode;
		// Excluding the panel from the GridLayout before relayout lets the hidden panel give up
		// its space; setVisible alone would leave a gap.
		visibilityPanel.getParent().layout(false);

		visibilityPanel.setVisible(mode);

		// The database list follows the manual checkbox only while the panel is shown; otherwise
		// it is always hidden.
		if (mode)
		{
			// manual databases
			boolean listMode = manualDatabasesButton.getSelection();
			setDatabaseListVisible(listMode);
		}
		else
		{
			setDatabaseListVisible(false);
		}
	}

	public String getVisibleDatabasesText()
	{
		return visibleDatabasesText.getText();
	}

	public void setVisibleDatabasesText(String visibleDatabases)
	{
		visibleDatabasesText.setText(visibleDatabases);
	}

	public void setManualDatabases(boolean manual)
	{
		manualDatabasesButton.setSelection(manual);
	}

	public boolean getManualDatabases()
	{
		return manualDatabasesButton.getSelection();
	}

	public void setShowAllDatabasesButton(boolean manual)
	{
		showAllDatabasesButton.setSelection(manual);
	}

	public boolean getShowAllDatabasesButton()
	{
		return showAllDatabasesButton.getSelection();
	}

	public boolean getShowAuthDatabaseButton()
	{
		return showAuthDatabaseButton.getSelection();
	}

	public void setShowAuthDatabaseButton(boolean manual)
	{
		showAuthDatabaseButton.setSelection(manual);
	}

	protected void updateForAuthMode()
	{
		StackLayout layout = (StackLayout) stackContainer.getLayout();

		// The previous value decides which panel to read credentials from, and the current value
		// decides which panel to show. Switching SHA256 to LDAP, for example, copies the SCRAM
		// user name and password into the LDAP fields.
		final AuthMechanism mechanismIndex = (AuthMechanism) authModeCombo.getPreviousValue();
		final AuthMechanism touchedIndex = (AuthMechanism) authModeCombo.getValue();

		// set visibility for security checklist link
		boolean newVisibility = touchedIndex == AuthMechanism.NONE
				|| touchedIndex == AuthMechanism.SHA1;

		((GridData) securityLink.getLayoutData()).exclude = !newVisibility;

		// The link's exclude flag was set just before, so hiding it also removes its row from the
		// layout.
		securityLink.setVisible(newVisibility);

		// read data from the previously selected panel
		String userName = null;
		char[] passwordChars = null;

		switch (mechanismIndex)
		{
		case SHA256:
		case SHA1:

			userName = getScramUserName();
			passwordChars = getScramPasswordChars();
			break;

		case KERBEROS:

			userName = getKerberosUserName();
			passwordChars = getKerberosPasswordChars();
			break;

		case LDAP:

			userName = getLdapUserName();
			passwordChars = getLdapPasswordChars();
			break;

		case MONGODB_AWS:

			userName = getAccessKeyId();
			passwordChars = getSecretAccessKeyChars();
			break;

		// Nothing is carried over from these mechanisms, so the target panel keeps its own values.
		default: // NONE, X.509, OIDC
			userName = null;
			break;
		}

		switch (touchedIndex)
		{
		case SHA256:
		case SHA1:

			// The SCRAM form is a PasswordField, so its control is fetched rather than used
			// directly.
			layout.topControl = scramPanel
				.getControl();

			// set old std panel values when switching back
			if (userName != null)
			{
				setScramUserName(userName);
			}
			if (passwordChars != null)
			{
				setScramPasswordChars(passwordChars);
			}
			break;

		case KERBEROS:

			layout.topControl = getKerberosPanel();

			// set old std panel values when switching back
			if (userName != null)
			{
				setKerberosUserName(userName);
			}
			if (passwordChars != null)
			{
				setKerberosPasswordChars(passwordChars);
			}
			break;

		case LDAP:

			layout.topControl = getLdapPanel();

			// set old std panel values when switching back
			if (userName != null)
			{
				setLdapUserName(userName);
			}
			if (passwordChars != null)
			{
				setLdapPasswordChars(passwordChars);
			}
			break;

		case MONGODB_AWS:

			layout.topControl = getAwsPanel();

			// set to previous values for standard AWS panel
			if (userName != null)
			{
				setAccessKeyId(userName);
			}
			if (passwordChars != null)
			{
				setSecretAccessKeyChars(passwordChars);
			}
			break;

		case NONE:

			layout.topControl = getNoAuthPanel();
			break;

		case X509:

			layout.topControl = getX509Panel();

			// Selecting X509 turns SSL on in the TLS panel and refreshes its controls, because the
			// client certificate is set there.
			if (detailsSupplier.get() != null)
			{
				TlsSettingsPanel detailsPanel =
					(TlsSettingsPanel) detailsSupplier.get();
				detailsPanel.setUseSsl(true);
				detailsPanel.updateControls();
			}

			break;
		case OIDC:
			layout.topControl = oidcPanel.getControl();
			break;

		default:
			Logger.error("comboAuthenticationMode: index out of range");
			break;
		}

		// Once the harvested password array has been passed to the new panel's setter, it is
		// overwritten with spaces so the copy read from the old field does not linger.
		if (passwordChars != null)
		{
			Arrays.fill(passwordChars, ' ');
		}

		// The visibility options are hidden only for NONE.
		setVisibilityPanelVisible(touchedIndex != AuthMechanism.NONE);

		if (detailsSupplier.get() != null)
		{
			TlsSettingsPanel detailsPanel =
				(TlsSettingsPanel) detailsSupplier.get();

			// Outside X509, the client certificate and key are optional. With X509 the certificate
			// is required, and its enabled state follows whether one is selected.
			boolean defaultAuth = touchedIndex != AuthMechanism.X509;

			detailsPanel.setClientCertificateOptional(defaultAuth);
			detailsPanel.setClientKeyOptional(defaultAuth);

			detailsPanel.setClientCertificateRequired(touchedIndex == AuthMechanism.X509);
			if (!defaultAuth)
			{
				detailsPanel.setClientCertificateEnabled(detailsPanel.isClientCertificateSelected());
			}
		}

		// The banner appears when the mechanism's license-aware display name contains a fixed
		// product name; otherwise it is hidden.
		if (touchedIndex.getDisplayNameWithLicenseRestriction()
			.contains("Studio 3T"))
		{
			showUltimateBanner();
		}
		else
		{
			upgradeBanner.setVisible(false);
		}

		// Lays out this panel and the stack again so the new top control and any excluded rows
		// take effect.
		layout(true, true);
		stackContainer.layout(true, true);
	}

	private void showUltimateBanner()
	{

		upgradeBanner.setVisible(true);

		// The trial re-enable link is offered only when the license session says the trial can be
		// re-enabled.
		LicenseSession session = new LicenseSession();
		if (session.canReenableTrial())
		{
			upgradeBanner.setLinkText(
				"You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method or <a href=\"enable-trial\">re-enable your free trial</a>.");
		}
		else
		{
			upgradeBanner.setLinkText(
				"You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method.");
		}

		// Dispatches on the href of the clicked anchor; any other value does nothing.
		upgradeBanner.setOnSelect(event -> {
			// event.text tells which link was clicked on
			switch (event.text)
			{
			case "upgrade-ultimate":
				// Holders of an LmLicense are sent to a different upgrade address.
				String uri =
					AppInfo.getLicense() instanceof LmLicense ? AppInfo2.UPGRADE_LINK_LM
						.getUrl() :
						AppInfo2.UPGRADE_LINK.getUrl();
				Program.launch(uri);
				break;
			case "enable-trial":
				// Re-enables the trial and reloads the license. If a main window exists, it then
				// refreshes that window, the combo labels (which carry license text) and the
				// connection manager view, and hides the banner; without a main window, only the
				// license is updated.
				session.setTrialDisabled(false);
				AppInfo.reloadLicense();

				AppWindow appWindow = AppWindow.getInstance();
				if (appWindow != null)
				{
					appWindow.refreshLicense();

					// refresh UI
					authModeCombo.refresh();
					upgradeBanner.setVisible(false);
					ConnectionManager2.getInstance()
						.getView()
						.refresh();
				}

				break;
			default:
				break;
			}
		});
	}

	public void setAuthMode(AuthMechanism authMode)
	{
		// Sets only the combo; refreshControls calls updateForAuthMode right after this in any
		// case.
		authModeCombo.setValue(authMode);
	}

	public boolean isShowAuthDatabase()
	{
		// These accessors touch only the data fields, not the checkboxes; readControls and
		// refreshControls keep the two in sync.
		return showAuthDatabase;
	}

	public void setShowAuthDatabase(boolean showAuthDb)
	{
		showAuthDatabase = showAuthDb;
	}

	public boolean isShowAllDatabases()
	{
		return showAllDatabases;
	}

	public void setShowAllDatabases(boolean showAllDbs)
	{
		showAllDatabases = showAllDbs;
	}

	public AuthMechanism getAuthMode()
	{
		return authMode;
	}

	public char[] getPasswordChars()
	{
		return passwordChars;
	}

	public void writeTo(Connection3 dm)
	{
		dm.setAuthMechanism(authMode);
		// AWS authentication always writes "$external" as the authentication database, whatever
		// authDatabase holds.
		if (AuthMechanism.MONGODB_AWS.equals(authMode))
		{
			dm.setAuthDatabase("$external");
		}
		else
		{
			dm.setAuthDatabase(authDatabase);
		}
		dm.setUserName(userName);
		dm.setRealm(realm);
		dm.setKdc(kdc);
		dm.setServiceName(serviceName);
		dm.setCanonicalizeHostname(canonicalizeHostname);
		dm.setSessionToken(sessionToken);
		// The client certificate path, key path and key-password prompt flag come directly from
		// the TLS panel when it exists, not from this panel's fields.
		if (detailsSupplier.get() != null)
		{
			TlsSettingsPanel detailsPanel =
				(TlsSettingsPanel) detailsSupplier.get();
			dm.setClientCertificatePath(detailsPanel.getClientCertificatePath());
			dm.setClientKeyPath(detailsPanel.getClientKeyPath());
			dm.setClientKeyPasswordPrompted(detailsPanel.isClientKeyPasswordPrompted());
		}


		dm.setVisibleDatabases(this.visibleDatabases);
		dm.setShowAllDatabases(this.isShowAllDatabases());
		dm.setShowAuthDatabase(this.isShowAuthDatabase());
	}

	public void refreshControls()
	{
		// Selects the mode first so updateForAuthMode shows the right panel. The stored user name
		// and secret are then written into every mechanism's fields, so they are still present
		// after a later switch of mode.
		setAuthMode(authMode);
		updateForAuthMode();
		// The authentication database is only written into the SCRAM panel for SHA256 or SHA1.
		if (AuthMechanism.SHA256.equals(authMode)
				|| AuthMechanism.SHA1.equals(authMode))
		{
			setScramAuthDatabase(authDatabase);
		}
		setScramUserName(userName);
		setScramPasswordChars(passwordChars);

		setLdapUserName(userName);
		setLdapPasswordChars(passwordChars);

		setKerberosUserName(userName);
		setKerberosPasswordChars(passwordChars);

		setAccessKeyId(userName);
		setSecretAccessKeyChars(passwordChars);

		// A null token becomes empty text, and the include checkbox and the token row follow
		// whether a token exists.
		setSessionToken(Strings.nullToEmpty(sessionToken));
		setIncludeSessionToken(!Strings.isNullOrEmpty(sessionToken));
		setSessionTokenVisible(isIncludeSessionToken());

		// The advanced Kerberos fields stay collapsed only when nothing was customised: no realm,
		// no KDC, a non-empty service name equal to Connection3.getDefaultRealm(), and
		// canonicalization off. Any other combination, an empty service name included, opens them
		// with override checked.
		if (Strings.isNullOrEmpty(realm) && Strings.isNullOrEmpty(kdc)
				&& !Strings.isNullOrEmpty(serviceName)
				&& Objects.equals(serviceName,
					Connection3.getDefaultRealm())
				&& !canonicalizeHostname)
		{
			setOverrideDefaults(false);
			setKerberosAdvancedVisible(false);
		}
		else
		{
			setOverrideDefaults(true);
			setKerberosAdvancedVisible(true);
		}

		setKerberosKdc(kdc);
		setKerberosRealm(realm);
		setKerberosServiceName(serviceName);
		setCanonicalizeHostname(canonicalizeHostname);


		// Stored names are joined into the text field, and a non-empty list also ticks the manual
		// checkbox; readControls does the reverse.
		setVisibleDatabasesText(Connection3.joinDatabases(getVisibleDatabases()));
		setManualDatabases(getVisibleDatabases().length > 0);
		setShowAllDatabasesButton(isShowAllDatabases());
		setShowAuthDatabaseButton(isShowAuthDatabase());
		setVisibilityPanelVisible(!getAuthMode().equals(AuthMechanism.NONE));
	}



	public String[] getVisibleDatabases()
	{
		return visibleDatabases;
	}

	public void loadFrom(ConnectionSettings s)
	{
		// Copies every field from the settings object; passwordChars and visibleDatabases take the
		// arrays the settings object returns.
		authMode = s.getAuthMechanism();
		authDatabase = s.getAuthDatabase();
		userName = s.getUserName();
		passwordChars = s.getPasswordChars();
		kdc = s.getKdc();
		realm = s.getRealm();
		serviceName = s.getServiceName();
		canonicalizeHostname = s.isCanonicalizeHostname();
		sessionToken = s.getSessionToken();
		visibleDatabases = s.getVisibleDatabases();
		showAuthDatabase = s.isShowAuthDatabase();
		showAllDatabases = s.isShowAllDatabases();
	}

	public void readControls()
	{
		// Starts from empty credentials so that values typed into panels of other mechanisms are
		// not kept. The Kerberos advanced values, by contrast, are read whatever the mode.
		userName = "";
		authDatabase = "";
		passwordChars = new char[0];

		realm = getKerberosRealm();
		kdc = getKerberosKdc();
		serviceName = getKerberosServiceName();
		canonicalizeHostname = getCanonicalizeHostname();

		authMode = (AuthMechanism) authModeCombo.getValue();

		switch (authMode)
		{
		case SHA256:
		case SHA1:
			authDatabase = getScramAuthDatabase();
			userName = getScramUserName();
			passwordChars = getScramPasswordChars();
			break;

		case KERBEROS:
			userName = getKerberosUserName();
			passwordChars = getKerberosPasswordChars();
			break;

		case LDAP:
			userName = getLdapUserName();
			passwordChars = getLdapPasswordChars();
			break;

		case MONGODB_AWS:
			userName = getAccessKeyId();
			passwordChars = getSecretAccessKeyChars();
			// The session token changes only in AWS mode; in every other mode the previous value
			// stays.
			if (isIncludeSessionToken())
			{
				sessionToken = getSessionToken();
			}
			else
			{
				sessionToken = null;
			}
			break;
		case X509:
			// For X509 the user name comes from the certificate in the TLS panel. It is empty when
			// the certificate has none or when there is no TLS panel.
			if (detailsSupplier.get() != null)
			{
				TlsSettingsPanel detailsPanel =
					(TlsSettingsPanel) detailsSupplier.get();
				userName = Strings.nullToEmpty(detailsPanel.getCertificateUserName());
			}
			break;
		default:
		}

		// With manual listing unchecked, an empty array is saved even if the text field still
		// holds names.
		if (getManualDatabases())
		{
			visibleDatabases = Connection3.splitDatabases(getVisibleDatabasesText());
		}
		else
		{
			visibleDatabases = new String[0];
		}
		setShowAllDatabases(getShowAllDatabasesButton());
		setShowAuthDatabase(getShowAuthDatabaseButton());
	}

	public void setSettings(ConnectionSettings s)
	{
		// Null settings fall back to a new ConnectionSettings, and then the whole form is rebuilt
		// from the fields.
		loadFrom(s != null ? s : new ConnectionSettings());
		refreshControls();
	}
}
