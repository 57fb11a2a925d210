package t3.eldanex.gui.intellishell;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

import app.utils.HelpEntry;
import app.utils.connman.FloatingWindow;
import app.utils.connman.StatusLogger;
import t3.utils.shell.engine.view.ConsoleSession;
import t3.utils.shell.engine.view.ConsoleView;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.swt.UiThread;

/**
 * This runnable starts the shell engine for the IntelliShell and reports the outcome.
 */
class ShellRunner implements Runnable {

  // Storage for the current run attempt
  private final FloatingWindow connection;
  /**
   * Set from the cancel callback, which runs while run() is in progress; it keeps onSuccess from
   * firing after a cancel.
   */
  private final AtomicBoolean cancelled;
  private final Consumer onResult;
  private final Runnable onSuccess;
  private final boolean keepSession;
  final IntelliShellController owner;

  /** Creates a new shell runner. */
  public ShellRunner(IntelliShellController owner, IntelliShellTab tab, Runnable onSuccess,
                     Consumer onResult) {
    // Setup the state of the runner
    this.owner = owner;
    this.connection = new FloatingWindow(tab);
    this.cancelled = new AtomicBoolean(false);
    this.onSuccess = onSuccess;
    this.onResult = onResult;

    // Whether the session should be kept on this run
    this.keepSession = tab.shouldKeepSession();

    // Called when the user cancels the run
    this.connection.setOnCancel(() -> {
      cancelled.set(true);
      // Cancel reports the failure to onResult at once, without waiting for the engine to stop.
      onResult.accept(new ScriptCanceledException("IntelliShell was canceled by user"));
    });
  }

  /** Starts the shell engine for the IntelliShell panel. */
  @Override
  public void run() {
    try {
      // Marks the controller as restarting while the panels are rebuilt; finally clears it again
      // on failure.
      owner.restarting = true;
      owner.cancelled = false;

      // Disable the tab
      UiThread.runOnUiAndWait(owner.host, (Runnable) () -> owner.host.beginRun(keepSession));

      // Start the engine with logging directed to the connection
      runWith(connection);

      // If typescript is not ready, show the warming up message
      if (!TypeScriptEngine.getInstance().isReady()) {
        owner.host.showWarmingUpMessage();
        TypeScriptEngine.getInstance().whenReady(owner.host::hideWarmingUpMessage);
      }

      // Attach the panels to the new engine and mark restarted
      owner.initialConsole = new ConsoleSession(owner.engine);
      owner.consoleView = new ConsoleView(owner.engine);
      owner.consoleView.setCompletionSource(this::buildCompletions);
      owner.errorView = new ConsoleView(owner.engine);
      owner.restarting = false;

      // Notify the UI thread that the new panels are ready
      UiThread.runOnUi(owner.host, () -> {
        // UI work runs on the UI thread; after a cancel the success callback is skipped, but the
        // finish steps below still run.
        if (!cancelled.get()) {
          onSuccess.run();
        }

        // Indicate that the tab is no longer running and the engine requires a restart if needed
        owner.host.finishRun(keepSession);
        if (owner.engine.needsRestart()) {
          owner.host.showRestartPrompt();
        }

        if (!owner.engine.isRunning()) {
          owner.host.refreshAfterRun();
        }
      });
    } catch (Exception e) {
      // On failure the error is logged to the connection and passed to onResult on the UI thread;
      // finally still runs after the return.
      String context = connection.getContext();
      connection.log(context, false, e, false);
      connection.release();
      UiThread.runOnUi(owner.host, () -> onResult.accept(e));
      return;
    } finally {
      // Mark the tab as no longer restarting
      owner.restarting = false;
      // Release also runs after the catch has already released, so release is called twice on
      // failure.
      connection.release();

      // Return the run button to the idle state
      UiThread.runOnUi(owner.host, owner.host::resetRunState);
      if (owner.isMultiScriptMode()) {
        UiThread.runOnUi(owner.host, owner.host::showMultiScriptNotice);
      }

      // Show the console panel if it is hidden
      if (!owner.host.isConsoleVisible()) {
        UiThread.runOnUi(owner.host, owner.host::showConsole);
      }
    }
  }

  /**
   * Returns a collection of completions for the console. Outside multi-script mode this includes
   * the t3edit and t3run commands and a t3run command for each open script.
   *
   * @return the list of completions
   */
  @SuppressWarnings("unchecked")
  private List buildCompletions() {

    List result = new LinkedList<>();
    result.add(new HelpEntry("cls ", "shell-helper"));

    // In multi-script mode only the clear command is offered
    if (owner.isMultiScriptMode()) {
      return result;
    }

    // Offer the edit and run commands, and a run command for each open script
    result.add(new HelpEntry("t3edit ", "shell-helper", "t3edit <path>"));
    result.add(new HelpEntry("t3run ", "shell-helper", "t3run <path>"));
    result.add(new HelpEntry("t3run ", "shell-helper", "t3run <script-name>"));
    // Names are escaped for ECMAScript and quoted, so a quote in a name stays inside the string
    // argument.
    result.addAll((Collection) owner.host.getScriptEditors()
        .stream()
        .map(ScriptEditor::getName)
        .map(StringEscapeUtils::escapeEcmaScript)
        .map(name -> "t3run \"" + name + "\"")
        .map(command -> new HelpEntry(command, "shell-helper"))
        .collect(Collectors.toList()));

    return result;
  }

  /** Begins execution of the engine with logging directed to the given logger. */
  private void runWith(StatusLogger logger) throws Exception {
    // A missing engine fails the run through the catch block in run().
    if (owner.engine == null) {
      throw new IllegalArgumentException("No valid shell executable available.");
    }

    owner.engine.execute(logger);
  }
}
