/*
 * Turns a list of pair descriptors into compared document pairs. For each ComparisonContext it
 * fetches source and target documents through a new ComparisonRunner and the two connections, then
 * builds a DocPair with the output filter. hasNext, next and retrieve all share one iterator: the
 * constructor sets it over the whole list, and retrieve replaces it with an iterator over a
 * sublist. cancel sets a volatile flag that only retrieve checks, between pairs.
 */
package app.comparison;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.export.dialog.listeners.ComparedDocument;
import t3.export.dialog.listeners.DocPair;
import app.diff.model.ComparisonContext;
import t3.utils.y.bson.DocumentComparer;
import app.utils.connman.Connection2;

public class DocPairRetriever {
    /**
     * Written by cancel, possibly from another thread, and read by the retrieve loop. It is never
     * cleared, so once set, every later retrieve returns an empty list.
     */
    protected volatile boolean cancelled = false;
    protected final List docPairs;

    private final Connection2 sourceConnection;
    private final Connection2 targetConnection;
    private final FieldFilterList outputFilter;
    private final ComparisonConfig context;
    /**
     * Replaced by each retrieve call, so a caller using hasNext and next afterwards sees only what
     * is left of that sublist.
     */
    private Iterator iterator;

    public DocPairRetriever(List docPairs, Connection2 sourceConnection, Connection2 targetConnection, FieldFilterList outputFilter, ComparisonConfig context) {
        this.docPairs = docPairs;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.outputFilter = outputFilter;
        this.context = context;

        this.iterator = docPairs.iterator();
    }

    /**
     * retrieve collects its pairs through this method, so an override changes what retrieve
     * returns.
     */
    protected DocPair nextPair() {
        return next();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public DocPair next() {
        // Each element must be a ComparisonContext. Calling this past the end throws, as
        // Iterator.next does.
        ComparisonContext item = (ComparisonContext) iterator.next();
        ComparisonRunner runner = new ComparisonRunner(context);

        ComparedDocument cmpDoc = runner.fetchPair(item, sourceConnection, targetConnection);

        // The keys read from the fetched documents must equal the requested ones on both sides, or
        // no DocPair is built.
        if (differs(item.getSourceValue(), cmpDoc.getSourceKey()) || differs(item.getTargetValue(), cmpDoc.getTargetKey())) {
            // The compared documents no longer belong to the requested pair
            return null;
        }

        return runner.compare(cmpDoc, item, outputFilter);
    }


    /**
     * Byte arrays compare by content, so two distinct arrays {1, 2} do not differ. Documents
     * compare through DocumentComparer under the config. Anything else goes through
     * Objects.equals, so two nulls count as equal.
     */
    private boolean differs(Object value1, Object value2) {

        if (value1 instanceof byte[] && value2 instanceof byte[]) {
            return !Arrays.equals((byte[]) value1, (byte[]) value2);
        }

        if (value1 instanceof Document && value2 instanceof Document) {
            return !DocumentComparer.areEqual((Document) value1, (Document) value2, context);
        }

        return !Objects.equals(value1, value2);
    }

    /**
     * Returns the pairs from index offset on, at most count of them; with 100 pairs,
     * retrieve(90, 20) covers indexes 90 to 99. An offset above the list size throws.
     */
    public List retrieve(int offset, int count) {
        List result = new ArrayList();
        // A count of 0 gives an empty result. Results can hold nulls wherever next found a key
        // mismatch.
        List subList = docPairs.subList(offset, Math.min(offset + count, docPairs.size()));
        iterator = subList.iterator();
        while (iterator.hasNext()) {
            // Cancellation keeps the pairs collected so far and returns them.
            if (cancelled) {
                Logger.debug("DocPairRetriever interrupted");
                break;
            }
            result.add(nextPair());
        }
        Logger.debug("DocPairRetriever finished");
        return result;
    }

    /**
     * This is always the size of the full list, whatever the iterator position.
     */
    public long totalCount() {
        return docPairs.size();
    }

}
