/*
 * Shows a tutorial in a tab through an embedded SWT Browser page. The constructor copies the
 * texts, video, steps and origin from the builder, then loads an HTML template with theme styling
 * and jQuery filled in. render builds one JavaScript string of update calls. evaluateScript runs
 * that string later on the UI thread, and only after the page text contains the executeOnLoad
 * call. handleAction closes the view or records the don't-show-again choice, and that choice is
 * saved to the owning Tutorial when the view is disposed.
 */
package t3.utils.tutorial;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.OperatingSystem;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import app.utils.gui.Lifecycle;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.ar.tabs.TabContent;

public class TutorialView extends TabContent implements Lifecycle {

  private final Tutorial owner;
  private final String title;
  private final String subtitle;
  private final String video;
  private final List steps;
  private final String origin;

  /**
   * Starts checked; the page sees it through appendCheckbox, and handleAction can change it before
   * it is saved on dispose.
   */
  private boolean dontShowAgain = true;
  final Browser browser;

  public TutorialTabProvider createHandler() {
    return new TutorialTabProvider();
  }

  public static TutorialViewBuilder create(final Composite parent, final Tutorial owner, final String origin) {
    return new TutorialViewBuilder(parent, owner, origin);
  }

  TutorialView(final TutorialViewBuilder ctx) {
    super(ctx.parent, SWT.NONE);
    this.owner = ctx.owner;
    this.title = ctx.title;
    this.subtitle = ctx.subtitle;
    // The video field is filled from the builder's note value.
    this.video = ctx.note;
    this.steps = ctx.steps;
    this.origin = ctx.origin;

    final LayoutFactory layout = LayoutFactory.newInstance();
    this.setLayout(layout.build());
    this.setBackground(Theme.getColor("quickstart-background", this.getDisplay().getSystemColor(SWT.COLOR_WHITE)));

    // If the Browser cannot be created, the half-built composite is disposed and the error is
    // rethrown, so the caller never receives a view.
    try {
      this.browser = new Browser(this, SWT.NONE);
    } catch (final SWTError err) {
      Logger.error(err, "Failed to initialize the Browser");
      this.dispose();
      throw err;
    }

    // In the dark theme the only place that shows the browser again is evaluateScript, after a
    // script has been run.
    if (ThemeManager.current.isDark()) {
      // hide the widget while the content is loaded
      this.browser.setVisible(false);
    }

    // These resize listeners are attached only on Windows, one on the composite and one on the
    // browser.
    if (OperatingSystem.isWindows()) {
      this.addControlListener(new HideBrowserOnResize(this));
      this.browser.addControlListener(new ShowBrowserOnResize(this));
    }

    this.browser.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    this.browser.setJavascriptEnabled(true);

    // disable default context menu
    this.browser.addMenuDetectListener(mde -> mde.doit = false);

    // The hook object is not kept here; evaluateScript requires the page text to contain
    // "executeOnLoad();" before it runs any script.
    new ExecuteOnLoadHook(this, this.browser, "executeOnLoad");
    this.browser.addLocationListener(new BrowserLocationListener(this));
    this.loadPage();

    this.addDisposeListener(evt -> owner.saveTutorialDontShowAgain(this.dontShowAgain));
  }

  /**
   * Replaces {{STYLING}} and {{JQUERY}} in the template, which uses {{ }} delimiters. Any failure
   * is logged and leaves the page unset, including a missing resource or an IOException from
   * loadJquery. An unset page makes evaluateScript skip every later script.
   */
  private void loadPage() {
    final String pageContent;
    try (InputStream stream = TutorialView.class.getResourceAsStream("/t3/eldanex/3ttutorial/index.html")) {
      final String template = IOUtils.toString(stream, StandardCharsets.UTF_8);
      final Map substitutions = new HashMap<>();
      substitutions.put("STYLING", ThemeManager.current.getStyling());
      substitutions.put("JQUERY", this.loadJquery());
      pageContent = StringSubstitutor.replace(template, substitutions, "{{", "}}");
      if (!UiThread.isDisposed(this.browser)) {
        this.browser.setText(pageContent);
      }
    } catch (final Exception ex) {
      Logger.error(ex, "Unable to initialize tutorial page.");
    }
  }

  /**
   * Launch failures are logged rather than thrown to the caller.
   */
  final void openLink(final String url) {
    try {
      Program.launch(url);
    } catch (final Exception ex) {
      Logger.error(ex, "Failed to open a link from the tutorial page.");
    }
  }

  private void reportBrowserError(final Throwable ex) {
    Logger.error(ex, "interaction with the browser component has failed.");
  }

  private String loadJquery() throws IOException {
    try (InputStream stream = TutorialView.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
      return IOUtils.toString(stream, StandardCharsets.UTF_8);
    }
  }

  /**
   * Execute the given script in the tutorial page. The script is executed only if the page
   * content has been set.
   *
   * @param script the script to run
   */
  final void evaluateScript(final String script) {
    // The composite and display are checked now; the browser is checked again inside the task
    // because asyncExec runs it later, after it may have been disposed.
    if (this.isDisposed()) {
      return;
    }

    final Display display = this.getDisplay();
    if (display.isDisposed()) {
      return;
    }

    display.asyncExec(() -> {
              try {
                if (UiThread.isDisposed(this.browser)) {
                  return;
                }

                // A script that arrives before the page content is set is dropped, not queued.
                if (StringUtils.isNotEmpty(this.browser.getText()) && this.browser.getText()
                        .contains("executeOnLoad();")) {

                  this.browser.evaluate(script);

                  if (ThemeManager.current.isDark()) {
                    // Make the content visible after it has loaded.
                    this.browser.setVisible(true);
                  }
                }
              } catch (final Exception ex) {
                // Any failure while evaluating is only logged.
                this.reportBrowserError(ex);
              }
            }
    );
  }

  final void appendTutorialOrigin(final StringBuilder script) {
    // Values are escaped for JavaScript before being placed inside single quotes.
    script.append("setTutorialOrigin('" + StringEscapeUtils.escapeEcmaScript(Strings.nullToEmpty(this.origin)) + "');");
  }

  final void appendTitle(final StringBuilder builder) {
    builder.append("updateTitle('" + StringEscapeUtils.escapeEcmaScript(Strings.nullToEmpty(this.title)) + "');");
  }

  final void appendSubtitle(final StringBuilder builder) {
    builder.append("updateSubtitle('" + StringEscapeUtils.escapeEcmaScript(Strings.nullToEmpty(this.subtitle)) + "');");
  }

  /**
   * The video value goes in without quotes or escaping, so the page reads it as a JavaScript
   * expression; a null video gives "updateTutorialVideo();".
   */
  private void appendVideo(final StringBuilder script) {
    script.append("updateTutorialVideo(" + Strings.nullToEmpty(this.video) + ");");
  }

  /**
   * Each step becomes an object literal with escaped strings, e.g. two steps give
   * updateSteps([{title:'A', text:'x'},{title:'B', text:'y'}]); and no steps give
   * updateSteps([]);.
   */
  private void appendSteps(final StringBuilder script) {
    final StringBuilder buffer = new StringBuilder("updateSteps([");
    final Function toText = (Function<TutorialStep, String>) step -> "{title:'" + StringEscapeUtils.escapeEcmaScript(step.getTitle())
            + "', text:'" + StringEscapeUtils.escapeEcmaScript(step.getDescription()) + "'}";
    buffer.append(this.steps.stream().map(toText).collect(Collectors.joining(",")));
    buffer.append("]);");
    script.append(buffer.toString());
  }

  final void appendButtonText(final StringBuilder script) {
    script.append("updateButtonText('" + "Close" + "');");
  }

  final void appendCheckbox(final StringBuilder builder) {
    builder.append(this.checkboxScript(this.dontShowAgain));
  }

  /**
   * For example, a checked box yields "updateCheckbox(true);".
   */
  private String checkboxScript(final boolean checked) {
    return "updateCheckbox(" + checked + ");";
  }

  /**
   * Fills the loaded page with this tutorial's origin, texts, video, steps, button and checkbox.
   * Does nothing until the page has been set (the page's load hook calls this again).
   */
  final void render() {
    // All update calls are joined into one script so they run in a single evaluation, in this
    // order.
    final StringBuilder script = new StringBuilder();
    this.appendTutorialOrigin(script);
    this.appendTitle(script);
    this.appendSubtitle(script);
    this.appendVideo(script);
    this.appendSteps(script);
    this.appendButtonText(script);
    this.appendCheckbox(script);
    this.evaluateScript(script.toString());
  }

  /**
   * "getstarted" closes the view. Any other action is split at '?', and the text after the last
   * '=' of the second part is read as a boolean. For example, "dont-show-again?checked=true" sets
   * dontShowAgain to true. Boolean.parseBoolean returns false for anything but "true", ignoring
   * case, and other action types are parsed but ignored.
   */
  final void handleAction(final String action) {
    if ("getstarted".equals(action)) {
      this.close(true);
    } else {
      final String[] data = action.split("\\?");
      final String actionType = data[0];
      final boolean isChecked = Boolean.parseBoolean(data[1].substring(data[1].lastIndexOf("=") + 1));

      if ("dont-show-again".equals(actionType)) {
        this.dontShowAgain = isChecked;
      }
    }
  }

  @Override
  public boolean setFocus() {
    // Focus is passed on to the browser while it exists, and the result is true either way.
    super.setFocus();
    if (!UiThread.isDisposed(this.browser)) {
      this.browser.setFocus();
    }

    return true;
  }

  public static TutorialStep step(final String title, final String description) {
    return new TutorialStep(title, description);
  }

  @Override
  public AbstractQueryBuilder getState() {
    // Each call builds a new TutorialTabProvider.
    return this.createHandler();
  }

  @Override
  public boolean close(boolean isBeingForced) {
    // isBeingForced is ignored; closing always disposes the owning Tutorial and reports success.
    this.owner.dispose();
    return true;
  }

  @Override
  public boolean canClose() {
    // Reports false no matter what state the view is in.
    return false;
  }
}
