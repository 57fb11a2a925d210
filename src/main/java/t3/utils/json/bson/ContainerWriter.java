package t3.utils.json.bson;

/**
 * A writer for values that hold other values; it hands those back to the registry it belongs to.
 */
abstract class ContainerWriter extends ValueSerializer {

    protected final WriterRegistry serializer;

    private final java.util.ArrayDeque<Integer> savedLevels = new java.util.ArrayDeque<>();

    ContainerWriter(WriterRegistry c) {
        this.serializer = c;
    }

    /** Remembers the indent level, so endNested restores it whatever happened in between. */
    protected void beginNested() {
        savedLevels.push(getIndentLevel());
    }

    protected void endNested() {
        if (!savedLevels.isEmpty()) {
            setIndentLevel(savedLevels.pop());
        }
    }
}
