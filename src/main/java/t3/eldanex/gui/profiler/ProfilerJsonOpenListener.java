/*
 * Opens the selected profiler row in a full JSON viewer and records telemetry; with no row
 * selected the click does nothing.
 */
package t3.eldanex.gui.profiler;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.profiler3.ProfilerColumn;
import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.UiThread;

class ProfilerJsonOpenListener extends SelectionAdapter {

	final ProfilerTable panel;

	ProfilerJsonOpenListener(ProfilerTable panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		Document2 doc = panel.getSelectedDocument();
		if (null != doc) {
			TelemetryLogger.INSTANCE.logQueryProfilerOpenViewFullJson();
			Document bson = DocumentConverter.toDocument(doc);
			// The generated-command field is dropped from the converted document before it is
			// shown, so the viewer does not display it.
			bson.remove(ProfilerColumn.GENERATED_COMMAND.getFieldName());
			UiThread.showDocument(panel.container.getShell(), bson);
		}
	}

}
