package t3.utils.pipeline.sync.source;

import t3.utils.pylo.export.ResultCursor;

/**
 * The root node of a data source's document tree: it reads the source and gives the documents it
 * assembles, one at a time.
 */
public interface SourceNode extends ResultCursor {
}
