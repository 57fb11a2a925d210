/*
 * A single shared quick-start page that renders a templated HTML intro in its browser.
 * Construction registers a dispose listener that clears the shared instance and exposes a browser
 * function named executeOnLoad. It then loads the page and attaches the listener that handles
 * verify-email links. The template is read from the classpath, and its {{...}} placeholders are
 * filled with theme CSS, jQuery and the online content URL before the result is set as the browser
 * text.
 */
package t3.eldanex.gui.elderex;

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
import app.utils.AppInfo2;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.UiThread;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.ar.tabs.ContentTabItem;

public class EldeRexTab extends QuickStartPage {
	private static EldeRexTab instance;

	/**
	 * Creates and initializes the page only when no live instance exists. Later calls return that
	 * instance and ignore parent. A new page is built again after disposal, because disposal
	 * clears instance.
	 */
	public static EldeRexTab getInstance(Composite parent) throws SWTError {
	    if (instance == null) {
	        instance = new EldeRexTab(parent);
	        instance.initialize();
        }
        return instance;
	}

	private EldeRexTab(TabContext ctx) {
		this((Composite) ctx.get("parent"));

		instance = this;
	}

	/**
	 * Returns null when no page exists or the last one was disposed.
	 */
	public static ContentTabItem getTabContent() {
        if (instance == null) {
            return null;
        }
        return instance.getTabItem();
    }

	private EldeRexTab(Composite parent) throws SWTError {
		super(parent);
		addDisposeListener(event -> {
            instance = null;
        });

		// Registered before the page text is set, so the loaded page can call executeOnLoad.
		new ExecuteOnLoadFunction(this, browser, "executeOnLoad");
        loadIndexPage();

        browser.addLocationListener(new EldeRexLocationListener(this));
	}

    private void loadIndexPage() {
        try (InputStream resource = EldeRexTab.class.getResourceAsStream("/t3/eldanex/ts-my-resources/index.html");) {

            String indexText = IOUtils.toString(resource, StandardCharsets.UTF_8);

            Map<String, String> values = new HashMap<String, String>();
            values.put("STYLING", loadThemeCss());
            values.put("JQUERY", loadJQuery());
            values.put("ONLINE_CONTENT_URL", AppInfo2.instance.getOnlineContentUrl());

            // Placeholders use double braces: for example, {{STYLING}} in the template becomes the
            // chosen CSS text.
            StringSubstitutor sub = new StringSubstitutor(values, "{{", "}}");
            indexText = sub.replace(indexText);

            // The browser may have been disposed while the resources were read; in that case the
            // text is not set.
            if (!UiThread.isDisposed(browser)) {
                browser.setText(indexText);
            }
        } catch (Exception e) {
            // Any failure is only logged, and the browser keeps its previous content.
            Logger.error(e, "Unable to initialize Team Sharing intro page.");
        }
    }

    private String loadThemeCss() throws IOException {
        // A dark theme selects dark-theme.css; any other theme selects native-theme.css.
        String resourceName = ThemeManager.instance.isDarkTheme() ? "/t3/eldanex/ts-my-resources/styles/dark-theme.css" : "/t3/eldanex/ts-my-resources/styles/native-theme.css";
        try (InputStream resource = EldeRexTab.class.getResourceAsStream(resourceName)) {
            return IOUtils.toString(resource, StandardCharsets.UTF_8);
        }
    }

	public TabModel createModel() {
		return new TabModel();
	}

	@Override
	public AbstractQueryBuilder getQueryBuilder() {
		return createModel();
	}

	private static final String TAB_NAME = "EldeRexTab";
}
