/*
 * Bundles what a restore from the history tab needs into one immutable holder: the tab, the left
 * and right collection configs, a comparison config, the DiffSet, a completion Runnable, a
 * selection Consumer, a capture id and an action type.
 */
package app.history.ui;

import java.util.function.Consumer;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.history.DiffSet;
import app.capture.ActionType;
import app.capture.CaptureId;

class RestoreDependencies {

    final CollectionConfig leftDocuments;
    final CollectionConfig rightDocuments;
    final ComparisonConfig dataSource;
    final DiffSet targetStore;
    final Runnable onDone;
    /**
     * This is a raw Consumer, so its element type is not checked at compile time.
     */
    final Consumer onSelect;
    final CaptureId resultSink;
    final ActionType resultHandler;
    final CollectionHistoryTab panel;

    public RestoreDependencies(CollectionHistoryTab panel, CollectionConfig leftDocuments, CollectionConfig rightDocuments, ComparisonConfig dataSource, DiffSet targetStore, Runnable onDone, Consumer onSelect, CaptureId resultSink, ActionType resultHandler) {
        this.panel = panel;
        this.leftDocuments = leftDocuments;
        this.rightDocuments = rightDocuments;
        this.dataSource = dataSource;
        this.targetStore = targetStore;
        this.onDone = onDone;
        this.onSelect = onSelect;
        this.resultSink = resultSink;
        this.resultHandler = resultHandler;
    }
}
