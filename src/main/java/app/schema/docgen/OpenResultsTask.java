/*
 * Loads a stored analysis by id when run, sets its description and note from the given label and
 * detail, then passes it to the callback together with any IllegalArgumentException the load
 * threw.
 */
package app.schema.docgen;

import java.util.function.BiConsumer;

import app.scheme.analysis.Analysis;

 class OpenResultsTask implements Runnable{
	
	final String analysisId;
	final String label;
	final String detail;
    final BiConsumer callback;
    final AnalysisController sampleMode;
    
    OpenResultsTask(AnalysisController sampleMode, String analysisId, String label, String detail, BiConsumer callback) {
    	this.sampleMode = sampleMode;
		this.analysisId = analysisId;
	    this.label = label;
		this.detail = detail;
		this.callback = callback;
	}

	@Override
	public void run() {
		Analysis map = null;
		IllegalArgumentException e = null;
		
		try {
			map = Analysis.load(analysisId);
		} catch (IllegalArgumentException ex) {
			e = ex;
		}
		
		if(map != null) {
			map.setDescription(label);
			map.setNote(detail);
		}
		
		// On failure the callback receives a null analysis and the exception; on success it
		// receives the analysis and null.
		callback.accept(map, e);
	}
}
