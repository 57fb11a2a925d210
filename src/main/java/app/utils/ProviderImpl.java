package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes a tool option as a "flag" element and, when it has one, a "value" element, and reads
 * them back.
 */
class ProviderImpl implements Provider {

    /** The key the converter is bound under: the first version of the format. */
    static final Integer PROVIDER_KEY = 1;

    /**
     * Sets fields directly by name, without going through setters.
     */
    private static final ReflectionProvider FIELDS = JVM.newReflectionProvider();

    @Override
    public boolean readElement(ServiceType state, String elementName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        // The element names are ServiceType field names; other elements return false and are left
        // to the caller.
        if (elementName.equals("flag") || elementName.equals("value")) {
            // The element's text is stored as a String in the field of the same name.
            FIELDS.writeField(state, elementName, reader.getValue(), ServiceType.class);
            return true;
        }
        return false;
    }

    @Override
    public void writeElements(ServiceType state, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.startNode("flag");
        writer.setValue(state.getFlag());
        writer.endNode();
        // A null value writes no element, so reading back leaves the field as it was.
        if (state.getValue() != null) {
            writer.startNode("value");
            writer.setValue(state.getValue());
            writer.endNode();
        }
    }
}
