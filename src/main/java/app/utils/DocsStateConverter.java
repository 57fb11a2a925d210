package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Reads and writes part of a documents view state through XStream, element by element. The
 * element methods default to the column-state ones; a converter that keeps no column state
 * handles no element and writes nothing.
 *
 * @param <T> the view state type
 */
public interface DocsStateConverter<T> {

    /**
     * Returns true when the element was consumed here, false so the caller can try other handlers.
     */
    default boolean readColumnState(T state, String elementName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        // By default nothing is consumed, so a converter without column state leaves every element
        // to other handlers.
        return false;
    }

    /**
     * Writes the column states of the given view state.
     */
    default void writeColumnStates(T state, HierarchicalStreamWriter writer, MarshallingContext context) {
    }

    /**
     * Returns true when the element was consumed here, false so the caller can try other handlers.
     */
    default boolean readElement(T state, String elementName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        // An override of readElement that does not fall back to this call no longer reads column
        // state.
        return readColumnState(state, elementName, reader, context);
    }

    /**
     * Writes this converter's part of the given view state.
     */
    default void writeElements(T state, HierarchicalStreamWriter writer, MarshallingContext context) {
        // Likewise, an override of writeElements that skips this call writes no column states.
        writeColumnStates(state, writer, context);
    }
}
