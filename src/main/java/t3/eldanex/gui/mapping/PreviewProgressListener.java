package t3.eldanex.gui.mapping;

import java.util.stream.Collectors;

import t3.utils.codec.DocumentConverter;
import t3.utils.swt.UiThread;
import t3.utils.tasks.export.collect.ExportCollector;
import t3.utils.tasks.export.run.ExportMonitor;

/**
 * Shows the documents a preview run collected (as JSON, one per line) in the mapping editor's
 * preview panel, or the run's error.
 */
class PreviewProgressListener implements ExportMonitor.Listener {

    private final QueryMappingEditor editor;
    private final ExportCollector target;

    PreviewProgressListener(QueryMappingEditor editor, ExportCollector target) {
        this.editor = editor;
        this.target = target;
    }

    @Override
    public void finished(Exception error) {
        // The text is built before the switch to the UI thread. No documents gives an empty panel;
        // an error with no message shows "null" after the prefix.
        String text = error != null ? "The preview failed: " + error.getMessage()
                : target.getDocuments().stream().map(d -> DocumentConverter.toDocument(d).toJson()).collect(Collectors.joining("\n"));
        // The panel may be disposed by the time this runs, for example when the editor was closed
        // during the run.
        UiThread.asyncExec(() -> {
            if (!UiThread.isDisposed(editor.previewPanel)) {
                editor.previewPanel.setText(text);
            }
        });
    }
}
