/*
 * Builds a preferences page for network proxy settings and moves values between its widgets and
 * AppSettings. createContents lays out the sections inside a scrolled composite, hides the
 * connectivity error banner and then calls loadSettings. The tools proxy section and the single
 * sign on section are built only when the ROBO feature flag is off, and loadSettings,
 * applySettings and setErrorVisible check the same flag. validate checks the manual proxy fields,
 * and applySettings runs it before writing widget values into a given AppSettings. save passes the
 * live instance, while the connectivity and SSO checks pass a copy. Those checks run in the
 * background while a ProgressDialog is open, and the results come back on the UI thread.
 */
package t3.utils.gui.proxy;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.proxy.ClientSettings;
import t3.common.proxy.ProxyMode;
import t3.common.c.license.LicenseApiClient;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.FutureUtils;
import app.utils.OperatingSystem;
import app.utils.ThrowableMessages;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ProgressDialog;
import t3.utils.gui.dialogs.preferences.DirectConnectionButton;
import t3.utils.gui.dialogs.preferences.MessageType;
import t3.utils.gui.dialogs.preferences.PreferencePanel;
import t3.utils.gui.dialogs.preferences.ProxyDetailsDialog;
import t3.utils.gui.dialogs.preferences.ValidationHelper;
import t3.utils.gui.dialogs.preferences.ValidationResult;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.icons.LightIconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.verify.IntegerVerifyListener;
import t3.utils.proxy.ProxyConfiguration;
import t3.utils.proxy.ProxyType;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * The widgets are held in fields so that loadSettings, validate and applySettings can read and
 * write them after createContents has run. In ROBO mode only the first section is built, so the
 * fields for the later sections stay null.
 */
public class ProxySettingsPage extends PreferencePanel {
	private Combo protocolCombo;
	private Text hostText;
	private Text portText;
	private Text usernameText;
	private Text passwordText;
	private Button manualProxyButton;
	private DirectConnectionButton directConnectionButton;
	private Button systemProxyButton;
	/**
	 * Package-private, unlike the other widgets.
	 */
	Button useProxyButton;
	private Button ssoButton;
	private Text domainText;
	private Button checkValidityButton;
	/**
	 * Banner shown after a failed connectivity test. It is hidden from layout through
	 * errorLayoutData.exclude rather than disposed.
	 */
	private Composite errorComposite;
	private GridData errorLayoutData;
	/**
	 * Holds the formatted error from the last failed connectivity test. showDetails reads it when
	 * the details dialog opens.
	 */
	private String errorMessage;

	public ProxySettingsPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		var scrolled = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolled.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		// contentControl comes from PreferencePanel. The checks below use it to find the shell and
		// as the target for UiThread.runAsync.
		contentControl = scrolled;

		var panel = new Composite(scrolled, SWT.NONE);
		panel.setLayout(LayoutFactory.create().margins(25, 0).spacing(-1, 10).build());
		panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		createProxySection(panel);

		// With ROBO enabled, only the global proxy section is built, and ssoButton,
		// manualProxyButton, directConnectionButton and errorComposite stay unassigned.
		if (!FeatureFlags.ROBO.isEnabled()) {
			addSeparator(panel);
			createProxyOptions(panel);
			addSeparator(panel);
			createSsoSection(panel);
		}

		scrolled.setContent(panel);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		// Expanding both ways, with the panel's preferred height as the minimum, makes the
		// vertical scrollbar appear only when the page is shorter than the content.
		scrolled.setMinSize(panel.getSize().x, panel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

		// The error banner starts hidden. In ROBO mode this call returns at once, because the
		// banner was never created.
		setErrorVisible(false);

		loadSettings();
	}

	private void createProxySection(Composite parent) {
		var holderComposite = new Composite(parent, SWT.NONE);
		holderComposite.setLayout(LayoutFactory.create().spacing(-1, 5).padding(0, 0, 0, 10).build());
		holderComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		createProxyHeader(holderComposite);

		var panelComposite = new Composite(holderComposite, SWT.NONE);
		panelComposite.setLayout(LayoutFactory.create().spacing(-1, 0).margins(0, 0).build());
		panelComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		// note composite
		var noteComposite = new Composite(panelComposite, SWT.NONE);
		noteComposite.setLayout(LayoutFactory.create().margins(5, 5).build());
		noteComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		var noteControl = new ValidationHelper(noteComposite,
				"Please note that in some cases the HTTP proxy configuration will not enable " + AppInfo.getName()
						+ "'s IntelliShell to connect through the given proxy, since the underlying MongoDB Shell does not support HTTP proxy connections.",
				MessageType.WARNING);

		// The warning note is registered as searchable content, like each labelled control below.
		registerSearchable(noteControl::getControl);

		// top composite
		var topComposite = new Composite(panelComposite, SWT.NONE);
		topComposite.setLayout(LayoutFactory.create().spacing(5, 0).columns(2).margins(5, 5).build());
		topComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		// checkboxes
		registerSearchable(() -> {
			useProxyButton = new Button(topComposite, SWT.CHECK);
			var label = "Use proxy server configuration";
			useProxyButton.setText(label);
			useProxyButton.setToolTipText("When checked, every connection the application establishes, will go through a proxy.");
			useProxyButton.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
			// Toggling this checkbox is handled by UseProxyListener. validate and applySettings
			// read its state to decide whether the manual fields count.
			useProxyButton.addSelectionListener(new UseProxyListener(this));

			return new Pair<>(label, useProxyButton);
		});

		UiThread.addHelpText(topComposite, "This setting represents the global default and can be further customized by editing the settings of individual connections.");

		// middle composite
		var middleComposite = new Composite(panelComposite, SWT.NONE);
		middleComposite.setLayout(LayoutFactory.create().spacing(5, 0).columns(2).margins(5, 5).build());
		// The 20-pixel left indent places the protocol row under the checkbox. The host and port
		// row below uses the same indent.
		middleComposite.setLayoutData(GridDataBuilder.create().grab(true, false).indent(20, 0).build());

		registerSearchable(() -> {
			var label = "Protocol:";
			var typeLabel = new Label(middleComposite, SWT.NONE);
			typeLabel.setText(label);
			typeLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).build());

			return new Pair<>(label, typeLabel);
		});

		protocolCombo = WidgetFactory.COMBO.create(middleComposite);
		protocolCombo.setLayoutData(GridDataBuilder.create().build());
		// Offers exactly two protocols. The stored type is then matched by item text, and any
		// other stored type leaves the combo with nothing selected.
		protocolCombo.setItems(ProxyType.HTTP.getText(), ProxyType.SOCKS.getText());
		switch (AppSettings.getInstance().getProxy().getType()) {
			case HTTP -> protocolCombo.select(protocolCombo.indexOf("HTTP"));
			case SOCKS -> protocolCombo.select(protocolCombo.indexOf("SOCKS"));
			default -> protocolCombo.clearSelection();
		}

		// bottom composite
		var bottomComposite = new Composite(panelComposite, SWT.NONE);
		bottomComposite.setLayout(LayoutFactory.create().spacing(5, 0).columns(4).margins(5, 5).build());
		bottomComposite.setLayoutData(GridDataBuilder.create().grab(true, false).indent(20, 0).build());
		registerSearchable(() -> {
			var label = "Host name or address:";
			var hostLabel = new Label(bottomComposite, SWT.NONE);
			hostLabel.setText(label);

			return new Pair<>(label, hostLabel);
		});

		hostText = WidgetFactory.TEXT.create(bottomComposite);
		hostText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		// The host is filled from the stored configuration whether or not the proxy is enabled, so
		// a disabled proxy keeps its last host visible.
		hostText.setText(AppSettings.getInstance().getProxy().getHost());

		registerSearchable(() -> {
			var label = "Port:";
			var portLabel = new Label(bottomComposite, SWT.NONE);
			portLabel.setText(label);

			return new Pair<>(label, portLabel);
		});

		portText = WidgetFactory.TEXT.create(bottomComposite);
		portText.addVerifyListener(new IntegerVerifyListener());
		portText.setLayoutData(GridDataBuilder.create().widthHint(51, SWT.DEFAULT).build());
		int port = AppSettings.getInstance().getProxy().getPort();
		// Only a port in 1..65535 is shown. applySettings stores port 0 whenever the proxy is off,
		// so after a save with the proxy off the field reopens blank.
		if (port > 0 && port <= 65535) {
			portText.setText(Integer.toString(port));
		}

		// IntegerVerifyListener and the five-character limit narrow what can be typed, but values
		// such as 70000 still fit. isPortValid rejects those during validation.
		portText.setTextLimit(5);

		// The first enablement follows the stored flag. loadSettings sets it again from the
		// checkbox once the checkbox has been set.
		setManualFieldsEnabled(AppSettings.getInstance().isProxyEnabled());

		noteControl.layout(true, true);
	}

	private void createProxyHeader(Composite parent) { // heading (ie. Proxy for network access)
		var top = new Composite(parent, SWT.NONE);
		top.setLayout(LayoutFactory.create().margins(5, 5).build());
		top.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		registerSearchable(() -> {
			var label = new Label(top, SWT.NONE);
			label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			var text = "Proxy for network access";
			label.setText(text);

			return new Pair<>(text, label);
		});
	}

	private void createProxyOptions(Composite parent) {
		// The bottom padding is 10 pixels on macOS and 15 elsewhere.
		int bottomPadding = OperatingSystem.isMac() ? 10 : 15;
		var holderComposite = new Composite(parent, SWT.NONE);
		holderComposite.setLayout(LayoutFactory.create().spacing(0, 5).padding(0, 0, 0, bottomPadding).build());
		holderComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		var top = new Composite(holderComposite, SWT.NONE);
		top.setLayout(LayoutFactory.create().margins(5, 10).spacing(0, 15).build());
		top.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		registerSearchable(() -> {
			var text = "Proxy for %s tools".formatted(AppInfo.getName());
			var topLabel = new Label(top, SWT.NONE);
			topLabel.setText(text);
			topLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

			return new Pair<>(text, topLabel);
		});

		var errorCompositeHolder = new Composite(holderComposite, SWT.NONE);
		errorCompositeHolder.setLayout(LayoutFactory.create().margins(5, 5).build());
		errorCompositeHolder.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		errorComposite = new Composite(errorCompositeHolder, SWT.NONE);
		// The layout data is kept in a field so setErrorVisible can flip its exclude flag. The
		// hidden banner then takes no space in the parent layout.
		errorLayoutData = GridDataBuilder.create().grab(true, false).alignment(SWT.LEFT, SWT.TOP)
				.build();
		// The four columns hold the error icon, the text block, the View Details button and the
		// close icon.
		errorComposite.setLayout(LayoutFactory.create().marginWidth(10).margins(5, 5).columns(4).build());
		errorComposite.setLayoutData(errorLayoutData);

		var errorLabel = new Label(errorComposite, SWT.NONE);
		errorLabel.setImage(IconManager.getImage(IconKey.Error));

		var errorTextComposite = new Composite(errorComposite, SWT.NONE);
		errorTextComposite.setLayout(LayoutFactory.create().build());
		errorTextComposite.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
		var errorText = new StyledText(errorTextComposite, SWT.WRAP);
		errorText.setText("Connectivity failure. %1$s could not connnect.".formatted(AppInfo.getName()));
		errorText.setEditable(false);
		var styleRange = new StyleRange();
		styleRange.start = 0;
		// Length 21 covers exactly "Connectivity failure." (12 + 1 + 8 characters), so only that
		// lead sentence is bold.
		styleRange.length = 21;
		styleRange.fontStyle = SWT.BOLD;
		errorText.setStyleRange(styleRange);
		errorText.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		var detailsButton = new Button(errorComposite, SWT.PUSH);
		detailsButton.setText("View Details");
		detailsButton.addSelectionListener(new ShowDetailsListener(this));

		var closeLabel = new Label(errorComposite, SWT.PUSH);
		closeLabel.setImage(new LightIconRegistry().getImage(IconKey.ClosePanel));
		closeLabel.addMouseListener(new ClosePanelListener(this));

		var compositeBackgroundColor = Theme.getColor("error-diagnostic-composite-background", new RGB(253, 231, 233));
		var buttonBackgroundColor = Theme.getColor("error-diagnostic-button-background", new RGB(159, 92, 92));
		var rectangleForegroundColor = Theme.getColor("warning-composite-foreground", new RGB(188, 188, 188));

		// In high-contrast themes the banner and its text get the system black. The child widgets
		// below still receive the themed background colors.
		if (ThemeManager.current.isHighContrast()) {
			errorComposite.setBackground(getComposite().getDisplay().getSystemColor(SWT.COLOR_BLACK));
			errorText.setForeground(getComposite().getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}
		errorLabel.setBackground(compositeBackgroundColor);
		errorText.setBackground(compositeBackgroundColor);
		detailsButton.setBackground(buttonBackgroundColor);
		detailsButton.setForeground(getComposite().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		closeLabel.setBackground(compositeBackgroundColor);
		// Draws the banner as a filled rounded rectangle with a border. The outline uses size
		// minus one, so a 300x40 banner is outlined from (0,0) to (299,39) and its right and
		// bottom edges stay inside the bounds.
		errorComposite.addPaintListener((PaintEvent e) -> {
			Point size = errorComposite.getSize();

			e.gc.setLineStyle(SWT.LINE_SOLID);
			e.gc.setForeground(rectangleForegroundColor);
			e.gc.setBackground(compositeBackgroundColor);
			e.gc.fillRoundRectangle(0, 0, size.x, size.y, 5, 5);
			e.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
		});

		registerSearchable(() -> {
			var text = "Proxy for License Manager, AI Helper and Team Sharing access";
			var subtitleLabel = new Label(top, SWT.NONE);
			subtitleLabel.setText(text);

			return new Pair<>(text, subtitleLabel);
		});

		var panelComposite = new Composite(holderComposite, SWT.NONE);
		// The three columns take the auth block, then the two placeholders from
		// createProxyOptionsRadioRow, so the proxy mode composite wraps onto the next row.
		panelComposite.setLayout(LayoutFactory.create().spacing(-1, 0).margins(0, 0).columns(3).build());
		panelComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		var basicAuthComposite = new Composite(panelComposite, SWT.NONE);
		// The rows of this three-column grid are: "Use:" and the two radios; a placeholder and the
		// auth label spanning two cells; a placeholder and the username and password block
		// spanning two cells.
		basicAuthComposite.setLayout(LayoutFactory.create().spacing(10, 5).margins(5, 0).padding(0, 0, 5, 0).columns(3).build());
		basicAuthComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		var useLabel = new Label(basicAuthComposite, SWT.NONE);
		useLabel.setText("Use:");

		registerSearchable(() -> {
			var label = "Network access proxy config.";
			manualProxyButton = createRadioButton(basicAuthComposite, label);

			return new Pair<>(label, manualProxyButton);
		});

		registerSearchable(() -> {
			var label = "System proxy config.";
			systemProxyButton = createRadioButton(basicAuthComposite, label);

			return new Pair<>(label, systemProxyButton);
		});

		createPlaceholder(basicAuthComposite);

		var authLabelComposite = new Composite(basicAuthComposite, SWT.NONE);
		authLabelComposite.setLayout(LayoutFactory.create().spacing(5, 0).columns(2).margins(5, 0).padding(0, 0, 10, 0).build());
		authLabelComposite.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());

		registerSearchable(() -> {
			var label = "Basic auth credentials:";
			var basicAuthLabel = new Label(authLabelComposite, SWT.NONE);
			basicAuthLabel.setText(label);
			basicAuthLabel.setLayoutData(GridDataBuilder.create().grab(false, false).alignment(SWT.LEFT, SWT.CENTER).build());

			return new Pair<>(label, basicAuthLabel);

		});

		UiThread.addHelpText(authLabelComposite, "Introduce your credentials here if your proxy uses Basic authentication.\n\nLeave this blank if your proxy doesn't require authentication, or uses an authentication method other than Basic, such as NTLM.");

		createPlaceholder(basicAuthComposite);

		var usernamePasswordComposite = new Composite(basicAuthComposite, SWT.NONE);
		usernamePasswordComposite.setLayout(LayoutFactory.create().spacing(5, 5).margins(5, 0).padding(0, 0, 5, 0).columns(2).build());
		// A width hint of 0 combined with grab lets the block size to the space available rather
		// than to its preferred width.
		usernamePasswordComposite.setLayoutData(GridDataBuilder.create().grab(true, false).widthHint(0, SWT.DEFAULT).span(2, 1).build());

		registerSearchable(() -> {
			var label = "Username:";
			var userLabel = new Label(usernamePasswordComposite, SWT.NONE);
			userLabel.setText(label);

			return new Pair<>(label, userLabel);
		});

		usernameText = WidgetFactory.TEXT.create(usernamePasswordComposite);
		usernameText.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());
		// The stored username fills the field even when a direct connection is later selected. The
		// fields are disabled in that case, not cleared.
		usernameText.setText(AppSettings.getInstance().getProxyAuth().getUsername());

		registerSearchable(() -> {
			var label = "Password:";
			var passLabel = new Label(usernamePasswordComposite, SWT.NONE);
			passLabel.setText(label);

			return new Pair<>(label, passLabel);
		});

		passwordText = WidgetFactory.PASSWORD.create(usernamePasswordComposite);
		passwordText.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());
		// The stored password is delivered through a consumer. A null value shows an empty field,
		// and otherwise the characters are set directly without first building a String.
		AppSettings.getInstance().getProxyAuth().getPassword().consume(value -> {
			if (value != null)
				passwordText.setTextChars(value);
			else
				passwordText.setText("");
		});

		var noteButton = new Button(usernamePasswordComposite, SWT.WRAP);
		noteButton.setText("Test connectivity");
		noteButton.setLayoutData(GridDataBuilder.create().alignment(SWT.RIGHT, SWT.FILL).grab(true, false).span(2, 0).build());
		// Pressing this button runs testConnectivity, through TestConnectivityListener.
		noteButton.addSelectionListener(new TestConnectivityListener(this));

		createProxyOptionsRadioRow(panelComposite);
		var proxyModeComposite = new Composite(panelComposite, SWT.NONE);
		proxyModeComposite.setLayout(LayoutFactory.create().spacing(-1, 5).margins(5, 5).build());
		proxyModeComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		registerSearchable(() -> {
			// Choosing the direct connection option calls selectProxyMode with this button, so it
			// joins the two radios as one of three mutually exclusive modes. This searchable
			// registration returns only the control.
			directConnectionButton = new DirectConnectionButton(proxyModeComposite,
					"Direct connection", AppInfo.getName() + " will connect directly, bypassing any configured system proxy", () -> selectProxyMode(directConnectionButton));
			directConnectionButton.setSelected(false);

			return directConnectionButton.getControl();
		});

		var radioComposite = new Composite(holderComposite, SWT.NONE);
		radioComposite.setLayout(LayoutFactory.create().spacing(5, 0).margins(5, 0).build());
		radioComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
	}

	/**
	 * Creates a radio that starts unselected and is wired to a ButtonClickListener for this page
	 * and this button. loadSettings later decides which mode is shown as selected.
	 */
	private Button createRadioButton(Composite manualProxyButtonComposite, String label) {
		var manualProxyButton = new Button(manualProxyButtonComposite, SWT.RADIO);
		manualProxyButton.setText(label);
		manualProxyButton.setLayoutData(GridDataBuilder.create().build());
		manualProxyButton.setSelection(false);
		manualProxyButton.addSelectionListener(new ButtonClickListener(this, manualProxyButton));

		return manualProxyButton;
	}

	private void createSsoSection(Composite parent) {
		var composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutFactory.create().spacing(-1, 5).build());
		composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		var headingComposite = new Composite(composite, SWT.NONE);
		headingComposite.setLayout(LayoutFactory.create().margins(5, 5).build());
		headingComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		registerSearchable(() -> {
			var label = new Label(headingComposite, SWT.NONE);
			label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			var text = "Single sign on";
			label.setText(text);

			return new Pair<>(text, label);
		});

		var panelComposite = new Composite(composite, SWT.NONE);
		panelComposite.setLayout(LayoutFactory.create().spacing(-1, 0).margins(0, 0).build());
		panelComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		var topComposite = new Composite(panelComposite, SWT.NONE);
		topComposite.setLayout(LayoutFactory.create().spacing(5, 0).columns(2).margins(5, 5).build());
		topComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		registerSearchable(() -> {
			var label = "Use enterprise identity provider";
			ssoButton = new Button(topComposite, SWT.CHECK);
			ssoButton.setText(label);
			ssoButton.addSelectionListener(new SsoButtonListener(this));

			return new Pair<>(label, ssoButton);
		});

		// The top padding is 40 pixels on macOS and 60 elsewhere.
		int topPadding = OperatingSystem.isMac() ? 40 : 60;
		var middleComposite = new Composite(panelComposite, SWT.NONE);
		middleComposite.setLayout(LayoutFactory.create().spacing(5, 5).margins(5, 0).padding(0, 0, 5, topPadding).columns(2).build());
		middleComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		registerSearchable(() -> {
			var label = "Domain:";
			var domainLabel = new Label(middleComposite, SWT.NONE);
			domainLabel.setText(label);

			return new Pair<>(label, domainLabel);
		});

		domainText = WidgetFactory.TEXT.create(middleComposite);
		domainText.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());
		String domain = AppSettings.getInstance().getSsoDomain();
		if (domain != null) {
			domainText.setText(domain);
		}
		// The domain field starts disabled. updateSsoControls, called from loadSettings, enables
		// it when the SSO checkbox is checked.
		domainText.setEnabled(false);

		checkValidityButton = new Button(middleComposite, SWT.WRAP);
		checkValidityButton.setLayoutData(GridDataBuilder.create().alignment(SWT.RIGHT, SWT.FILL).grab(true, false).span(2, 0).build());
		checkValidityButton.setText("Check validity");
		checkValidityButton.addSelectionListener(new CheckValidityListener(this));
	}

	/**
	 * Keeps the domain field and the Check validity button in step with the SSO checkbox. It is
	 * called from loadSettings and from SsoButtonListener.
	 */
	final void updateSsoControls() {
		boolean selected = ssoButton.getSelection();
		domainText.setEnabled(selected);
		checkValidityButton.setEnabled(selected);
	}

	/**
	 * Validates and applies the page to a copy of the settings, so the check uses the typed values
	 * without changing the live settings. A validation error is shown in a dialog and stops the
	 * check before any request is made.
	 */
	final void checkSsoSetting() {
		var appSettings = AppSettings.getInstance().copy();
		var err = applySettings(appSettings);
		if (err != null) {
			MessageDialogs.showError(contentControl.getShell(), err.title, err.description);
			return;
		}

		var dialog = new ProgressDialog(contentControl.getShell(), "Check SSO setting", null, "Checking SSO setting...",
				MessageDialog.NONE, new String[] { "Cancel" }, -1);
		// The SSO lookup runs off the UI thread through FutureUtils, building a LicenseApiClient
		// from ClientSettings derived from the copied settings, and passes 30_000 with the domain.
		var future = FutureUtils.submit(() -> {
			var client = new LicenseApiClient(ClientSettings.create(appSettings));
			client.getSsoSetting(appSettings.getSsoDomain(), 30_000);

			return null;
		}, "Check SSO setting");

		// The flag is true only while dialog.open() is running. The callbacks post their work with
		// runAsync, so it runs on the UI thread inside the dialog's event loop, after set(true).
		// If the user has already closed the dialog with Cancel, the flag reads false and no
		// result message appears.
		AtomicReference<Boolean> checkingActive = new AtomicReference<>(false);

		FutureUtils.addCallback(future, result -> UiThread.runAsync(contentControl, () -> {
			boolean success = checkingActive.get();
			dialog.close();
			if (success) {
				MessageDialogs.showInfo(contentControl.getShell(), "Check SSO setting", "Check successful");
			}
		}), error -> {
			Logger.error(error);
			UiThread.runAsync(contentControl, () -> {
				boolean success = checkingActive.get();
				dialog.close();
				if (success) {
					MessageDialogs.showError(contentControl.getShell(), "Check failed", error);
				}
			});
		});

		checkingActive.set(true);
		dialog.open();
		checkingActive.set(false);
	}

	/**
	 * Ends the row of the proxy options panel (three columns, the auth block in the first) with
	 * empty cells.
	 */
	private void createProxyOptionsRadioRow(Composite parent) {
		createPlaceholder(parent);
		createPlaceholder(parent);
	}

	private void createPlaceholder(Composite parent) {
		var composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutFactory.create().build());
		composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
	}

	/**
	 * Enables or disables the protocol, host and port fields together. It follows the "Use proxy
	 * server configuration" checkbox.
	 */
	final void setManualFieldsEnabled(boolean enabled) {
		protocolCombo.setEnabled(enabled);
		hostText.setEnabled(enabled);
		portText.setEnabled(enabled);
	}

	/**
	 * Disables the username and password while a direct connection is selected, since
	 * applySettings clears credentials in that mode. Nothing changes when the fields are locked or
	 * the direct connection control is disposed.
	 */
	private void updateCredentialFields() {
		if (isCredentialsLocked()) {
			return;
		}
		boolean enabled = !directConnectionButton.isSelected();
		usernameText.setEnabled(enabled);
		passwordText.setEnabled(enabled);
	}

	private boolean isCredentialsLocked() {
		return directConnectionButton.isDisposed() || UiThread.isLocked(usernameText) || UiThread.isLocked(passwordText);
	}

	/**
	 * Works like checkSsoSetting but calls checkConnectivity on a LicenseApiClient built from the
	 * copied settings. A failure also stores the formatted error and shows the banner, so the
	 * banner stays after the dialog was cancelled.
	 */
	final void testConnectivity() {
		var settings = AppSettings.getInstance().copy();
		var err = applySettings(settings);
		if (err != null) {
			MessageDialogs.showError(contentControl.getShell(), err.title, err.description);
			return;
		}

		var dialog = new ProgressDialog(contentControl.getShell(), "Test connectivity", null, "Testing connectivity...",
				MessageDialog.NONE, new String[] { "Cancel" }, -1);

		var future = FutureUtils.submit(() -> {
			var client = new LicenseApiClient(settings);
			client.checkConnectivity(30_000);
			return null;
		}, "License Manager connectivity check");

		var checkingActive = new AtomicReference<>(false);

		FutureUtils.addCallback(future, result -> UiThread.runAsync(contentControl, () -> {
			boolean success = checkingActive.get();
			dialog.close();
			if (success) {
				// A successful test hides a banner left over from an earlier failure.
				UiThread.runAsync(contentControl, () -> setErrorVisible(false));
				MessageDialogs.showInfo(contentControl.getShell(), "Test connectivity", "Connection successful");
			}
		}), error -> {
			Logger.error(error);
			// errorMessage is set before any UI work is posted, so both the banner's View Details
			// button and the showDetails call below read this failure's text.
			errorMessage = ThrowableMessages.format("", error);
			UiThread.runAsync(contentControl, () -> setErrorVisible(true));
			UiThread.runAsync(contentControl, () -> {
				boolean success = checkingActive.get();
				dialog.close();
				if (success) {
					// The details dialog opens automatically only when the user was still waiting.
					// Otherwise the banner's View Details button shows it later.
					showDetails(settings);
				}
			});
		});

		checkingActive.set(true);
		dialog.open();
		checkingActive.set(false);
	}

	/**
	 * Accepts 1..65535. For example "65535" passes, while "0", "70000" and a null parse result
	 * fail.
	 */
	private boolean isPortValid() {
		var port = UiThread.parseInteger(portText);
		return port != null && port > 0 && port < 65536;
	}

	@Override
	public ValidationResult validate() {
		// The checks run in a fixed order: host, port present, protocol, then port range. Only the
		// first failure is reported, and its action moves focus to the offending field. With the
		// checkbox unchecked the page is always valid, whatever the fields hold.
		boolean manualProxyEnabled = useProxyButton.getSelection();
		var selectedProto = ProxyType.fromText(protocolCombo.getText());
		var host = hostText.getText().trim();
		var port = portText.getText().trim();

		if (manualProxyEnabled) {
			if (host.isEmpty()) {
				return new ValidationResult("Network", "Please specify a host name or address.", () -> {
					hostText.setFocus();
				});
			}
			if (port.isEmpty()) {
				return new ValidationResult("Network", "Please specify a port number.", () -> {
					portText.setFocus();
				});
			}
			if (selectedProto == ProxyType.NONE) {
				return new ValidationResult("Network", "Please specify a protocol.", () -> {
					protocolCombo.setFocus();
				});
			}
			if (!isPortValid()) {
				return new ValidationResult("Network", "Please specify a valid port number.", () -> {
					portText.setFocus();
				});
			}
		}

		return null;
	}

	@Override
	public void save() {
		applySettings(AppSettings.getInstance());
	}

	/**
	 * Returns the validation error or null. The caller decides which AppSettings receives the
	 * values: the live instance on save, or a copy for the checks.
	 */
	final ValidationResult applySettings(AppSettings appSettings) {
		ValidationResult err = validate();
		if (err != null) {
			return err;
		}

		boolean manualProxyEnabled = useProxyButton.getSelection();
		var selectedProto = ProxyType.fromText(protocolCombo.getText());
		var host = hostText.getText().trim();
		var portStr = portText.getText().trim();

		int port = 0;
		if (manualProxyEnabled) {
			// parseInt cannot fail here, because validate already confirmed an in-range port
			// whenever the checkbox is checked. With the checkbox unchecked the port is stored as
			// 0, but the protocol and host are still stored.
			port = Integer.parseInt(portStr);
		}

		appSettings.setProxyEnabled(manualProxyEnabled);
		appSettings.setProxy(new ProxyConfiguration(selectedProto, host, port));

		if (!FeatureFlags.ROBO.isEnabled()) {
			boolean ssoEnabled = ssoButton.getSelection();
			var ssoDomain = domainText.getText().trim();
			appSettings.setSsoEnabled(ssoEnabled);
			appSettings.setSsoDomain(ssoDomain);

			// networkProxyEnabled is the inverse of the "Network access proxy config." radio.
			appSettings.setNetworkProxyEnabled(!manualProxyButton.getSelection());
			// Only the direct and system choices set a proxy mode here. With the manual radio
			// selected, the mode already in the settings object is kept.
			if (directConnectionButton.isSelected()) {
				appSettings.getProxyAuth().setProxyMode(ProxyMode.NO_PROXY);
			}
			if (systemProxyButton.getSelection()) {
				appSettings.getProxyAuth().setProxyMode(ProxyMode.SYSTEM);
			}
			// A direct connection stores an empty username and password. Otherwise the typed
			// credentials are stored, with the password passed as characters into an
			// EncryptedSecret.
			if (directConnectionButton.isSelected()) {
				appSettings.getProxyAuth().setUsername("");
				appSettings.getProxyAuth().setPassword(new EncryptedSecret(("").toCharArray()));
			} else {
				appSettings.getProxyAuth().setUsername(usernameText.getText());
				appSettings.getProxyAuth().setPassword(new EncryptedSecret(passwordText.getTextChars()));
			}
		}

		return null;
	}

	/**
	 * Clears all three mode controls and then selects only the one that matches. Any other
	 * argument leaves none selected. The credential fields are then updated for the new mode.
	 */
	final void selectProxyMode(Object selected) {
		manualProxyButton.setSelection(false);
		systemProxyButton.setSelection(false);
		directConnectionButton.setSelected(false);
		if (selected == manualProxyButton) {
			manualProxyButton.setSelection(true);
		} else if (selected == systemProxyButton) {
			systemProxyButton.setSelection(true);
		} else if (selected == directConnectionButton) {
			directConnectionButton.setSelected(true);
		}
		updateCredentialFields();
	}

	@Override
	protected void loadSettings() {
		useProxyButton.setSelection(AppSettings.getInstance().isProxyEnabled());
		setManualFieldsEnabled(useProxyButton.getSelection());

		if (FeatureFlags.ROBO.isEnabled()) {
			return;
		}

		// Without a stored mode, the manual radio is selected. A stored mode other than NO_PROXY
		// or SYSTEM changes no radio, and updateCredentialFields below still runs for that case.
		if (AppSettings.getInstance().hasProxyMode()) {
			switch (AppSettings.getInstance().getProxyAuth().getMode()) {
			case NO_PROXY:
				selectProxyMode(directConnectionButton);
				break;
			case SYSTEM:
				selectProxyMode(systemProxyButton);
				break;
			default:
				break;
			}
		} else {
			selectProxyMode(manualProxyButton);
		}
		updateCredentialFields();

		ssoButton.setSelection(AppSettings.getInstance().isSsoEnabled());
		updateSsoControls();
	}

	@Override
	public void refresh() {
		loadSettings();
	}

	/**
	 * Returns early in ROBO mode because the banner was never built.
	 */
	final void setErrorVisible(boolean visible) {
		if (FeatureFlags.ROBO.isEnabled()) {
			return;
		}

		// exclude and visibility are changed together, so a hidden banner neither draws nor
		// reserves space.
		errorLayoutData.exclude = !visible;
		errorComposite.setVisible(visible);
		// Packs the banner's holder, the tools section holder and the page panel in turn, so the
		// size change reaches the scrolled content.
		errorComposite.getParent().pack();
		errorComposite.getParent().getParent().pack();

		errorComposite.getParent().getParent().getParent().pack();

	}

	/**
	 * Opens the details dialog with the message from the last failed test and the settings that
	 * test used.
	 */
	final void showDetails(AppSettings options) {
		new ProxyDetailsDialog(getComposite().getShell(), errorMessage, options).open();
	}
}
