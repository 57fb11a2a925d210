package app.utils.docsview;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import app.utils.document.FieldType;

/**
 * Writes a {@link ViewLevelPath} as its root type and one "level" node a level (name, and type
 * when it has one), and reads it back through the path's own factories, so that read paths are
 * the shared (interned) instances.
 */
class ViewLevelPathConverter implements Converter {

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        ViewLevelPath path = (ViewLevelPath) source;
        // Only enum constant names are stored. FieldType.valueOf on reading throws for a name that
        // no longer exists.
        writer.addAttribute("rootType", path.getRootType().name());
        for (ViewLevel level : path.getElements()) {
            writer.startNode("level");
            writer.addAttribute("name", level.name);
            // An untyped level gets no type attribute and reads back as null, meaning any type.
            if (level.type != null) {
                writer.addAttribute("type", level.type.name());
            }
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String rootType = reader.getAttribute("rootType");
        // A path without a rootType attribute reads as UNKNOWN.
        ViewLevelPath path = ViewLevelPath.ofType(rootType == null ? FieldType.UNKNOWN : FieldType.valueOf(rootType));
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String type = reader.getAttribute("type");
            // Each level is built on the path read so far, so levels must be read in the order
            // they were written.
            path = ViewLevelPath.childOfType(path, reader.getAttribute("name"), type == null ? null : FieldType.valueOf(type));
            reader.moveUp();
        }
        return path;
    }

    @Override
    public boolean canConvert(Class type) {
        return type.equals(ViewLevelPath.class);
    }
}
