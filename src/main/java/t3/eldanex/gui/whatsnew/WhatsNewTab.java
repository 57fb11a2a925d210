/*
 * Builds the What's New page as a browser tab with at most one live instance. The constructor
 * registers executeOnLoad and fills the browser with a bundled HTML template. In the template,
 * styles, jQuery, the optional intro slider assets and the online content URL replace {{...}}
 * placeholders. Disposing the page clears the instance, so the next request builds a fresh one.
 */
package t3.eldanex.gui.whatsnew;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.QuickStartPage;
import app.utils.AppInfo;
import app.utils.AppInfo2;
import t3.utils.connman.version.AppVersion;
import app.utils.gui.ImageLoader;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.store.AppSettings;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.ContentTabItem;

public class WhatsNewTab
		extends QuickStartPage {
	private static final String tabName = "WhatsNewTab";
	/**
	 * Set by getOrCreate and by the TabContext constructor, and cleared by the dispose listener.
	 */
	private static WhatsNewTab instance;

	/**
	 * Builds and initializes a page only when no live instance exists. Otherwise the existing one
	 * is returned and parent is ignored.
	 */
	public static WhatsNewTab getOrCreate(Composite parent) throws SWTError {
		if (WhatsNewTab.instance == null) {
			WhatsNewTab.instance = new WhatsNewTab(parent);
			WhatsNewTab.instance.initialize();
		}

		return WhatsNewTab.instance;
	}

	/**
	 * Takes its parent Composite from the context's "parent" entry and records itself as the
	 * instance.
	 */
	WhatsNewTab(TabContext context) {
		this((Composite) context.get("parent"));
		WhatsNewTab.instance = this;
	}

	public static ContentTabItem getExisting() {
		if (WhatsNewTab.instance == null) {
			return null;
		}

		return WhatsNewTab.instance.getTabItem();
	}

	protected WhatsNewTab(Composite parent) throws SWTError {
		super(parent);

		// Clearing the instance on dispose makes getExisting return null and getOrCreate build a
		// new page once the tab is closed.
		addDisposeListener(e -> WhatsNewTab.instance = null);

		// The function is registered on the browser before loadPage sets the HTML, so it is
		// already in place when the page is shown.
		new ExecuteOnLoadFunction(this, this.browser, "executeOnLoad");

		loadPage();
	}

	/**
	 * Returns true when the last shown What's New version is at least 2020.1.0. With no recorded
	 * version it returns false, which makes the intro slider load.
	 */
	final boolean isUpdatedAfter2020() {
		AppVersion lastUsedVersion = AppSettings.getInstance().getLastWhatsNewVersion();

		if (lastUsedVersion == null) {
			return false;
		}

		return lastUsedVersion.isNotOlderThan(2020, 1, 0);
	}

	private void loadPage() {
		try (InputStream input = WhatsNewTab.class.getResourceAsStream("/t3/eldanex/whatsnew/index.html")) {
			// The slider CSS and script are inlined only when this is true. Otherwise their
			// placeholders become empty strings.
			boolean loadOobe = !isUpdatedAfter2020();

			String pageContent = IOUtils.toString(input, StandardCharsets.UTF_8);

			final Map<String, String> map = new HashMap<>();

			map.put("STYLING", loadStyles());
			map.put("JQUERY", loadJQuery());
			map.put("OOBE_STYLING", loadOobeStyles(loadOobe));
			map.put("OOBE", loadOobeScript(loadOobe));
			map.put("ONLINE_CONTENT_URL", AppInfo2.WHATS_NEW_CONTENT.getUrl());

			// For example, {{JQUERY}} becomes the jQuery text. StringSubstitutor leaves names that
			// are not in the map unchanged.
			String page = StringSubstitutor.replace(pageContent, map, "{{", "}}");

			// The browser may already be disposed by the time the page text is ready. In that case
			// setText is skipped.
			if (!UiThread.isDisposed(this.browser)) {
				this.browser.setText(page);
			}
		} catch (Exception e) {
			Logger.error(e, "Unable to initialize What's new page.");
		}
	}

	/**
	 * Chooses dark-theme.css or native-theme.css from the What's New styles folder based on the
	 * current theme.
	 */
	private String loadStyles() throws IOException {
		String path = "/t3/eldanex/whatsnew/styles/";

		if (ThemeManager.INSTANCE.isDarkTheme()) {
			path += "dark-theme.css";
		} else {
			path += "native-theme.css";
		}

		try (InputStream input = WhatsNewTab.class.getResourceAsStream(path)) {
			return IOUtils.toString(input, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Appends an oobeInit call with two slides. Each slide has a title, a base64 PNG data URI
	 * image and a text, and the app name is inserted into the first slide's text.
	 */
	final void appendOobeScript(StringBuilder script) {
		String quickstartImage = "data:image/png;base64, "
				+ ImageLoader.toBase64("t3/eldanex/oobeslider/images/Quickstart@2x.png");

		String whatsNewImage = "data:image/png;base64, "
				+ ImageLoader.toBase64("t3/eldanex/oobeslider/images/WhatsNew@2x.png");

		StringBuilder oobe = new StringBuilder(" oobeInit([");

		oobe.append("{title:\"Introducing the What's New tab\", image:\"")
				.append(whatsNewImage)
				.append("\" , text:\"Keep updated with the latest news and developments from " + AppInfo.getName()
						+ ". See new features, information about releases, and more. You can always access the What’s New tab at any time from the Help menu.\"},");

		oobe.append("{title:\"The Welcome tab is now Quickstart\", image: \"")
				.append(quickstartImage)
				.append("\" , text:\"Quickstart is your go-to place for all the features you use daily like Tasks, Recent Connections, and more, in a clear overview for easy access.\"}");

		oobe.append("]);");

		script.append(oobe);
	}

	/**
	 * When the slider is not wanted, returns an empty string so the OOBE placeholder disappears.
	 */
	private String loadOobeScript(boolean loadOobe) throws IOException {
		if (!loadOobe) {
			return "";
		}

		String fileName = "/t3/eldanex/oobeslider/scripts/oobeslider.js";

		try (InputStream input = WhatsNewTab.class.getResourceAsStream(fileName)) {
			return IOUtils.toString(input, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Joins the slider's base CSS with its dark or native theme CSS. The base comes first, so
	 * theme rules of equal specificity override it.
	 */
	private String loadOobeStyles(boolean loadOobe) throws IOException {
		if (!loadOobe) {
			return "";
		}

		String fileName = "/t3/eldanex/oobeslider/styles/oobeslider.css";

		try (InputStream inputOobe = WhatsNewTab.class.getResourceAsStream(fileName)) {
			String themePath = "/t3/eldanex/oobeslider/styles/";

			if (ThemeManager.INSTANCE.isDarkTheme()) {
				themePath += "dark-theme.css";
			} else {
				themePath += "native-theme.css";
			}

			try (InputStream inputTheme = WhatsNewTab.class.getResourceAsStream(themePath)) {
				String oobe = IOUtils.toString(inputOobe, StandardCharsets.UTF_8);
				String theme = IOUtils.toString(inputTheme, StandardCharsets.UTF_8);

				return oobe + theme;
			}
		}
	}

	@Override
	protected void logBrowserError(Throwable e) {
		Logger.error(e, "interaction with the browser component has failed.");
		if (MessageDialogs.openQuestion(getShell(), "What's new Page Error",
				"An error has been encountered in attempting to display the What's new Page. If this error happens repeatedly, you may wish to disable the Show What's new tab by deselecting the \"Show What's new tab after updating "
						+ AppInfo.getName() + "\" option in the 'Online' tab in Preferences.\n\n"
						+ "Would you like to disable the \"Show What's new tab after updating " + AppInfo.getName()
						+ "\" option now?")) {
			AppSettings.getInstance().setShowWhatsNewAfterUpdate(false);
			AppSettings.getInstance().save();
		}
	}

	public WhatsNewPageProvider createPageProvider() {
		return new WhatsNewPageProvider();
	}

	@Override
	public AbstractQueryBuilder getQueryBuilder() {
		return createPageProvider();
	}
}
