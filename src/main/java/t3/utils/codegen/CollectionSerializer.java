package t3.utils.codegen;

import t3.utils.y.bson.ValueList;
import t3.utils.y.bson.ContainerAdapter;
import t3.utils.codec.write.value.ValueWriter;

public abstract class CollectionSerializer extends ReferenceSerializer {
    /*
     * Adapter that presents a container value as a list.
     */
    private ContainerAdapter containerAdapter;

    final LanguageSerializers owner;

    public CollectionSerializer(final LanguageSerializers owner, final ValueWriter delegate,
                                final ContainerAdapter adapter) {
        // The adapter check runs only after the superclass constructor.
        super(owner, delegate);
        this.owner = owner;

        // Fails at construction, naming the concrete class, rather than at the first wrap call.
        if (adapter == null) {
            throw new RuntimeException("no container adapter exists for " + getClass());
        }
        this.containerAdapter = adapter;
    }

    /*********************************************************
     * Wraps a container value with the container adapter.
     *
     * @param containerValue a container value
     * @return the wrapped value
     */
    protected ValueList adaptContainer(final Object containerValue) {
        return containerAdapter.wrap(containerValue);
    }

    /** Same as {@link #adaptContainer}, under the name the language serializers use. */
    protected ValueList asValueList(final Object containerValue) {
        return adaptContainer(containerValue);
    }

    /** Same as {@link #adaptContainer}. */
    protected ValueList toList(final Object containerValue) {
        return adaptContainer(containerValue);
    }

    /** Writes one element of the container through the delegate. */
    protected void writeItem(final Object value, final StringBuilder sb, final app.utils.FormatMode mode) {
        writeValue(value, sb, mode);
    }
}
