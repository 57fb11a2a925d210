package t3.utils.codegen;

import t3.utils.y.bson.CodecRegistry;
import t3.utils.y.bson.ContainerAdapter;
import t3.utils.json.bson.MutableWriterRegistry;

public abstract class LanguageSerializers extends MutableWriterRegistry {

    /*********************************************************
     * Determines whether the specified value has elements.
     *
     * @param containerValue a container object
     * @return true if container object has elements.
     */
    public boolean hasContainerItems(final Object containerValue) {
        // A null value throws here through getClass. A type with no codec counts as having no
        // items.
        final ContainerAdapter containerAdapter = CodecRegistry.getCodec(containerValue.getClass());
        return containerAdapter != null && containerAdapter.wrap(containerValue).getSize() > 0;
    }

    /**
     * Records an import needed by the generated code.
     *
     * @param importStatement the input
     */
    public void addImport(final String importStatement) {
        ((CodeWriter) getWriter()).addImport(importStatement);
    }

    /**
     * Records what the generated code must require or use (a Ruby library, a PHP class); the
     * generator writes these out as its language's require/use lines.
     */
    public void addRequire(final String name) {
        addImport(name);
    }

    /**
     * detect and save interfaces for inclusion in class declarations.
     *
     * @param interfaceName one interface name
     */
    public void addInterface(final String interfaceName) {
        ((CodeWriter) getWriter()).addInterface(interfaceName);
    }

    public void appendDeferred(final String text) {
        ((CodeWriter) getWriter()).appendDeferred(text);
    }

    /**
     * A comment for the value just written; like deferred text it is put out at the end of the
     * line, after any separator.
     */
    public void appendComment(final String comment) {
        appendDeferred(comment);
    }

    public void newLine(StringBuilder output) {
        ((CodeWriter) getWriter()).newLine(output);
    }

    /** The number of lines written so far, as with {@link #getLineNumber()}. */
    public int lineCount() {
        return getLineNumber();
    }

    /**
     * Whether a document is written over several lines: the document writers put each entry of a
     * non-empty document on its own line.
     */
    public boolean isMultiline(final Object document) {
        return hasContainerItems(document);
    }

    public int getLineNumber() {
        return ((CodeWriter) getWriter()).getLineNumber();
    }

}
