package t3.eldanex.gui.tips;

import java.util.Arrays;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import t3.utils.progress.ProgressMilestone;
import t3.utils.progress.ProgressTracker;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.store.AppSettings;

/**
 * The Quickstart tab as a web page in an embedded browser: the getting-started tips, each marked
 * once the user has tried it. The page can call {@code consoleLog()} to log what the tab knows
 * about the user's progress.
 */
public class WelcomeTab extends BaseTipPanel {

    private static final String CONSOLE_LOG_FUNCTION = "consoleLog";

    private final Browser browser;

    /**
     * A small window for details beside the page; hidden whenever the page is resized.
     */
    final Shell popup;

    /**
     * Makes the tab in the given parent; throws when the platform has no embedded browser.
     */
    public static WelcomeTab create(Composite parent) {
        return new WelcomeTab(parent);
    }

    /**
     * Restores the tab into the parent named by the context.
     */
    public WelcomeTab(WelcomeTabWebType type, TabContext context) {
        // The context must hold a Composite under "parent"; the type argument is not used.
        this((Composite) context.get("parent"));
    }

    private WelcomeTab(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        browser = new Browser(this, SWT.NONE);
        // The function is registered before the page is set, so the page can call it from the
        // start.
        new ConsoleLogFunction(this, browser, CONSOLE_LOG_FUNCTION);
        // The popup is a separate shell owned by the window's shell, not a child of this tab.
        popup = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL);
        popup.setLayout(new FillLayout());
        new Label(popup, SWT.WRAP);
        browser.addControlListener(new TabResizeListener(this));
        // Because the popup is not a child of the tab, it would outlive the tab without this
        // listener.
        addDisposeListener(e -> popup.dispose());
        browser.setText(page());
    }

    private String page() {
        Set done = ProgressTracker.INSTANCE.getProgress();
        StringBuilder html = new StringBuilder("<html><body style=\"font-family:sans-serif\">");
        // The name, titles and descriptions are escaped because they go into HTML as text.
        html.append("<h2>Welcome to ").append(escape(AppInfo.getName())).append("</h2>");
        html.append("<p>Get started with these steps:</p><ul style=\"list-style:none\">");
        for (Object tip : TipRegistry.basicTips) {
            TipTopic topic = (TipTopic) tip;
            html.append("<li>").append(done.contains(topic) ? "&#10003; " : "&#8226; ")
                    .append("<b>").append(escape(topic.getTitle())).append("</b><br>")
                    .append(escape(topic.getDescription())).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }

    @Override
    public void onRefresh() {
        // A refresh after the browser is disposed leaves the page alone.
        if (isBrowserAlive()) {
            browser.setText(page());
        }
    }

    boolean isBrowserAlive() {
        return !browser.isDisposed();
    }

    /**
     * Writes the text to the page's JavaScript console.
     */
    void logToBrowserConsole(String text) {
        // Escaping keeps quotes and line breaks in the text from ending the JavaScript string
        // early.
        browser.execute("console.log(\"" + StringEscapeUtils.escapeEcmaScript(text) + "\");");
    }

    void appendEventDebugInfo(StringBuilder out) {
        out.append("Events with tips: ").append(TipRegistry.eventToTipMap.keySet()).append('\n');
    }

    void appendMilestoneDebugInfo(StringBuilder out) {
        out.append("Milestones: ").append(Arrays.toString(ProgressMilestone.values())).append('\n');
    }

    void appendTipDebugInfo(StringBuilder out) {
        out.append("Tips shown: ").append(TipRegistry.basicTips).append('\n');
    }

    void appendProgressDebugInfo(StringBuilder out) {
        out.append("Tips done: ").append(ProgressTracker.INSTANCE.getProgress()).append('\n');
    }

    void appendLicenseDebugInfo(StringBuilder out) {
        out.append("Edition: ").append(AppInfo.getEdition()).append('\n');
    }

    void appendSessionDebugInfo(StringBuilder out) {
        AppSettings settings = AppSettings.getInstance();
        out.append("Restore tabs: ").append(settings.isRestoreTabs())
                .append(", open Quickstart: ").append(settings.isOpenQuickstart()).append('\n');
    }

    @Override
    public AbstractQueryBuilder captureState() {
        // The captured state holds nothing, and a restore builds the tab anew through the context
        // constructor.
        return new WelcomeTabWebType();
    }
}
