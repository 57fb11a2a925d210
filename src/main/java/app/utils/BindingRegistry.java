package app.utils;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for one state class whose elements are written and read by
 * {@link DocsStateConverter}s bound under keys. The element gets a "version" attribute with the key
 * of the converter that wrote it, so a state is read back by the converter bound to that key; the
 * last bound key writes, and also reads elements without the attribute. Each use takes a new
 * converter from its supplier.
 */
public abstract class BindingRegistry implements Converter {

    private static final String KEY_ATTRIBUTE = "version";

    private final Class type;
    private Map bindings;

    protected BindingRegistry(Class type) {
        this.type = type;
    }

    /**
     * Puts each key with the supplier of the converter bound to it.
     */
    protected abstract void registerBindings(Map map);

    /**
     * The map is built at first use rather than in the constructor, so the subclass's own fields
     * are set when registerBindings runs. An empty result throws and leaves the map unbuilt, so
     * the next use tries again.
     */
    private synchronized Map bindings() {
        if (bindings == null) {
            Map map = new LinkedHashMap();
            registerBindings(map);
            if (map.isEmpty()) {
                throw new IllegalStateException("No converter is bound for " + type.getName());
            }
            bindings = map;
        }
        return bindings;
    }

    /**
     * This is the last key in registration order: with keys 1, 2, 3, elements are written as 3.
     */
    private Object currentKey() {
        Object key = null;
        for (Object k : bindings().keySet()) {
            key = k;
        }
        return key;
    }

    private DocsStateConverter converterFor(Object key) {
        // Each value must be a Supplier of a DocsStateConverter; anything else fails here with
        // ClassCastException.
        return (DocsStateConverter) ((Supplier) bindings().get(key)).get();
    }

    @Override
    public boolean canConvert(Class candidate) {
        // Only the exact class matches; subclasses are not converted here.
        return type.equals(candidate);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Object key = currentKey();
        writer.addAttribute(KEY_ATTRIBUTE, String.valueOf(key));
        converterFor(key).writeElements(source, writer, context);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String written = reader.getAttribute(KEY_ATTRIBUTE);
        Object key = currentKey();
        if (written != null) {
            key = null;
            // Keys are matched by their text, so 1 and "1" are the same version. With two such
            // keys, the later one wins.
            for (Object k : bindings().keySet()) {
                if (Objects.equals(String.valueOf(k), written)) {
                    key = k;
                }
            }
            if (key == null) {
                throw new ConversionException("No converter for version " + written + " of " + type.getName());
            }
        }
        DocsStateConverter converter = converterFor(key);
        Object state = newState();
        // Elements that the converter does not know are skipped.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            converter.readElement(state, reader.getNodeName(), reader, context);
            reader.moveUp();
        }
        return state;
    }

    /**
     * A new state through its no-argument constructor; a class without one is created without a
     * constructor, as XStream does.
     */
    private Object newState() {
        try {
            Constructor constructor = type.getDeclaredConstructor();
            // This lets a private constructor be used.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            return JVM.newReflectionProvider().newInstance(type);
        } catch (ReflectiveOperationException e) {
            // A constructor that throws also ends here, wrapped in a ConversionException.
            throw new ConversionException("Cannot create " + type.getName(), e);
        }
    }
}
