package app.utils;

import app.scheme.analysis.Analysis;
import t3.utils.ar.tabs.EditorContainer;

/**
 * Receives a query built from a schema analysis (the analysis, the filter as JSON text and the
 * editor container to open the matching documents in).
 */
@FunctionalInterface
public interface AnalysisData extends TriConsumer<Analysis, String, EditorContainer> {
}
