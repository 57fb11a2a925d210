package t3.utils.export.connection;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.task.ImportJobTask;
import t3.utils.export.unit.DocumentImportUnit;

/**
 * The source chooser of the JSON, CSV and collection import tabs: a button that asks for the
 * source and hands it on, and the setting of the chosen source on the task's import units.
 */
final class ImportSourceChooser {

    private ImportSourceChooser() {
    }

    /** Adds the button; a source the user gives (not null) goes to {@code apply}. */
    static void add(Composite view, String text, Supplier<String> ask, Consumer<String> apply) {
        Button choose = new Button(view, SWT.PUSH);
        choose.setText(text);
        choose.addListener(SWT.Selection, e -> {
            String source = ask.get();
            // Null (cancelled) and blank answers are dropped; other answers are trimmed before
            // apply.
            if (source != null && !source.isBlank()) {
                apply.accept(source.trim());
            }
        });
    }

    /** Makes the source that of each of the task's units. */
    static void setSource(ImportJobTask task, String source) {
        // Units that are not DocumentImportUnit keep their source; a job with no units is left
        // unchanged.
        for (Object unit : task.getImportJob().getUnits()) {
            if (unit instanceof DocumentImportUnit) {
                ((DocumentImportUnit) unit).setSource(null, source);
            }
        }
    }
}
