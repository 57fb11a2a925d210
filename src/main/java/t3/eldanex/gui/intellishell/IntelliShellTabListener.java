/*
 * Handles selection of the IntelliShell results tab: it first notifies the panel's tab listener,
 * then logs a telemetry event naming the IntelliShell tab and the language last selected in the
 * main window.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.TabKind;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Handle tab selection for results panel.
 */
class IntelliShellTabListener extends SelectionAdapter {

  final ResultsPanel parentView;

  IntelliShellTabListener(ResultsPanel parentView) {
    super();
    this.parentView = parentView;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void widgetSelected(SelectionEvent se) {
    parentView.tabListener.tabSelected(parentView);
    TelemetryLogger.INSTANCE.logOpenedQueryCodeTab(TabKind.INTELLI_SHELL.getTabName(),
        AppWindow.getInstance().getLastSelectedLanguage());
  }

}
