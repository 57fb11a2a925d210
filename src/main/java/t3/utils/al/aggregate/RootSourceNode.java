package t3.utils.al.aggregate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import app.utils.document.Document2;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.GroupNode;
import t3.utils.dataset.JoinNode;
import t3.utils.docexport.SyncException;
import t3.utils.export.sql.DocumentException;
import t3.utils.pipeline.sync.source.SourceNode;

/**
 * The root of a {@link SqlDataSource}'s document tree: reads the root rows from the source's
 * cursor in batches, binds each under the root dataset's name, fills the one-to-one joins and
 * builds one document per row from the root fields. Documents that a field conversion asks to
 * omit are skipped.
 */
class RootSourceNode implements SourceNode {

    private static final int BATCH = 1000;

    private final SqlDataSource source;
    private final Dataset dataset;
    private final JoinNode root;
    private final GroupNode rootFields;
    private final Deque<Document2> ready = new ArrayDeque<>();
    private long rowsRead;
    private long position;

    RootSourceNode(SqlDataSource source, Dataset dataset, JoinNode root, GroupNode rootFields) {
        this.source = source;
        this.dataset = dataset;
        this.root = root;
        this.rootFields = rootFields;
    }

    @Override
    public boolean hasNext() {
        while (ready.isEmpty() && readBatch()) {
            // reads until a batch gives a document or the rows run out
        }
        return !ready.isEmpty();
    }

    @Override
    public Document2 next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        position++;
        return ready.poll();
    }

    @Override
    public long position() {
        return position;
    }

    private boolean readBatch() {
        List<RowBindings> rows = new ArrayList<>();
        while (rows.size() < BATCH && (source.maxRows == SqlDataSource.NO_LIMIT || rowsRead < source.maxRows)
                && source.cursor.hasNext()) {
            rows.add(RowBindings.of(dataset.getName(), source.cursor.currentRow()));
            rowsRead++;
        }
        if (rows.isEmpty()) {
            return false;
        }
        source.fillNodes(rows, root.getJoin());
        try {
            Map documents = source.evaluateGroups(rows, rootFields.getEntries());
            for (Object row : documents.values()) {
                DocumentRow document = (DocumentRow) row;
                if (!document.isCursor()) {
                    ready.add(document.toDocument());
                }
            }
        } catch (DocumentException e) {
            throw new SyncException(e.getMessage(), e);
        }
        return true;
    }
}
