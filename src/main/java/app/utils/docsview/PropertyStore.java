package app.utils.docsview;

import java.util.Optional;

/**
 * A store of view states of one kind (S) kept per owner (C) in a settings file: the owner and the
 * query type give the key, and a state is read back from its stored text.
 */
public abstract class PropertyStore<S extends ViewState, C> extends ViewStateStore {

    PropertyStore(String fileName) {
        super(fileName);
    }

    /** The key of the owner's state, empty when the owner can't be named. */
    protected abstract Optional keyFor(QueryType type, C owner);

    protected abstract S createViewState(String source);

    @SuppressWarnings("unchecked")
    @Override
    protected Optional<String> findKey(QueryType queryType, Object ownerId) {
        // The cast is unchecked under erasure: an owner of another type passes here and fails only
        // where keyFor uses it as a C.
        return keyFor(queryType, (C) ownerId);
    }

    @Override
    protected ViewState parseValue(String xml) {
        return createViewState(xml);
    }

    /** The owner's stored state, or null. */
    @SuppressWarnings("unchecked")
    public S get(QueryType queryType, C owner) {
        // Also unchecked; parseValue only ever returns what createViewState built.
        return (S) getValue(queryType, owner);
    }
}
