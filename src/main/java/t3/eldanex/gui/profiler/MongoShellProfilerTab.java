/*
 * A query code widget locked to the MongoDB Shell language for the profiler. Its language row
 * holds only the toolbar, language selection always resolves to the shell, and each open or run
 * action records a telemetry event before delegating to the inherited behaviour.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabKind;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class MongoShellProfilerTab extends QueryCodeWidget {

	public MongoShellProfilerTab(Composite parent, int style, TabKind kind) {
		super(parent, style, kind);
	}

	@Override
	public Composite createLanguageRow(Composite parent) {

		Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(LayoutFactory.create()
                .equalWidth(false)
                .margins(5, 0).build());
        row.setLayoutData(GridDataBuilder.create()
                .align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
        createToolBar(row);

        // Selected directly because this row builds no language chooser for the user to pick from.
        setSelectedLanguage("MongoDB Shell");

        return row;
	}

	@Override
	public void openInCollection() {
		TelemetryLogger.INSTANCE.logQueryProfilerOpenInCollectionTab();
		super.openInCollection();
	}

	@Override
	public void openInAggregation() {
		TelemetryLogger.INSTANCE.logQueryProfilerOpenInAggregationEditor();
		super.openInAggregation();
	}

	@Override
	public void runInShell() {
		TelemetryLogger.INSTANCE.logQueryProfilerOpenInIntelliShell();
		super.runInShell();
	}

	@Override
	public boolean applyLanguage(boolean autoloaded) {
		return super.selectLanguage("MongoDB Shell", false);
	}

	@Override
	public boolean isShellSelected() {
		return true;
	}

}
