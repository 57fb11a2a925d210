/*
 * PropertyStore that forwards persist to another PropertyStore instead of handling it itself.
 */
package t3.utils.store;

class DelegatingStore extends PropertyStore {
    final PropertyStore delegate;

    DelegatingStore(PropertyStore delegate, String name, StoreBase store) {
        super(name, store);
        this.delegate = delegate;
    }

    @Override
    public void persist() {
        this.delegate.persist();
    }
}
