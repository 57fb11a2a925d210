/*
 * Hosts an embedded SWT Browser as a tab page that cannot be closed and has no results folder.
 * When the browser cannot be created, the error is logged, the page disposes itself and the error
 * is rethrown. executeScript() runs scripts later on the UI thread, and only against a loaded page
 * whose text contains executeOnLoad();. A successful run also stores the current app version as
 * the last one and saves the settings.
 */
package app.eldanex.gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.gui.ResultsFolderTab;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.TabContent;

public abstract class QuickStartPage extends TabContent implements ResultsFolderTab {

    protected final Browser browser;

    @Override
    public boolean canClose() {
        return false;
    }

    protected QuickStartPage(Composite composite) throws SWTError {
        super(composite, SWT.NONE);
        setLayout(LayoutFactory.create().build());
        setBackground(Theme.get("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            Logger.error(e, "Failed to initialize the Browser for What's New Page");
            dispose();
            throw e;
        }

        // hidden until the page script has run
        if (ThemeManager.instance.isDarkTheme()) {
            browser.setVisible(false);
        }

        browser.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        browser.setJavascriptEnabled(true);

        // The browser is closed together with the page.
        addDisposeListener(event -> browser.close());
        // Setting doit to false suppresses the browser's context menu.
        browser.addMenuDetectListener(event -> event.doit = false);
        browser.addLocationListener(new WhatsNewLocationListener(QuickStartPage.this));
    }

    /**
     * Reads the bundled jQuery resource whole as UTF-8, and try-with-resources closes the stream
     * afterwards.
     */
    protected String loadJQuery() throws IOException {
        try (InputStream resourceAsStream = QuickStartPage.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
            return IOUtils.toString(resourceAsStream, StandardCharsets.UTF_8);
        }
    }

    public void executeScript(String script) {
        // Calls on a disposed page or display are dropped silently.
        if (isDisposed()) {
            return;
        }
        Display display = getDisplay();
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            try {
                if (UiThread.isGone(browser)) {
                    return;
                }
                // A page that is not yet loaded, or that lacks executeOnLoad();, gets no script,
                // stays hidden and causes no version update.
                if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
                    browser.evaluate(script);
                    if (ThemeManager.instance.isDarkTheme()) {
                        browser.setVisible(true);
                    }
                    AppSettings.getInstance().setLastVersion(AppInfo.getAppVersion());
                    AppSettings.getInstance().save();
                }
            } catch (Exception e) {
                logBrowserError(e);
            }
        });
    }

    protected void logBrowserError(Throwable e) {
        Logger.error(e, "interaction with the browser component has failed.");
    }

    @Override
    public boolean setFocus() {
        super.setFocus();
        if (!UiThread.isGone(browser)) {
            browser.setFocus();
        }
        return true;
    }

    @Override
    public CTabFolder getResultsFolder() {
        return null;
    }
}
