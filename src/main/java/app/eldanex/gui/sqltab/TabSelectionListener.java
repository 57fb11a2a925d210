/*
 * Reacts to tab switches in the result folder. Choosing the explain view while explainShown is
 * false runs the explain. Choosing the query code tab logs a telemetry event with the last
 * selected language.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.TabKind;
import t3.utils.telemetry.TelemetryLogger;

class TabSelectionListener extends SelectionAdapter {

	final SqlTab tab;

	TabSelectionListener(SqlTab e) {
		tab = e;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The null checks cover a folder that has no tab selected.
		if (tab.resultFolder.getSelection() != null && tab.resultFolder.getSelection().getControl() == tab.explainView
				&& !tab.explainShown) {
			tab.explainStatement();
		}
		if (tab.resultFolder.getSelection() != null && tab.resultFolder.getSelection().getControl() == tab.queryCodeTab) {
			TelemetryLogger.INSTANCE.logOpenedQueryCodeTab(TabKind.SQL_TAB.getTabName(),
					AppWindow.getInstance().getLastSelectedLanguage());

		}
	}
}
