package t3.utils.connman.net;

import java.util.Iterator;

/**
 * Iterable over the given QueryStringParser; each call to iterator returns a new QueryParamIterator built
 * around this instance.
 */
class ItemIterable implements Iterable {
    final QueryStringParser source;

    ItemIterable(QueryStringParser source) {
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        return new QueryParamIterator(this);
    }
}
