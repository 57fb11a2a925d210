/*
 * Callbacks for the three ways an analysis run ends: completion, abort, or failure.
 */
package analysis.engine;

import app.scheme.analysis.Analysis;

public interface AnalysisListener {
	
	void finished(Analysis analysis);
	
	void aborted(Analysis results, String message);
	
	void failed(Analysis results, String message, Throwable cause);

}
