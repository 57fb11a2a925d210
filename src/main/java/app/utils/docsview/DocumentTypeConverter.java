/*
 * Converts the ViewLevelPath held by a PathHolder to and from XStream nodes. The layout is an
 * optional rootType node followed by one Element per level, and each Element holds a name child
 * and an optional type child. readElement is called once per child node and rebuilds the path step
 * by step: rootType starts a new path, and each Element extends the current one. writeElements
 * emits rootType before the Elements, which is the order the reader needs, because a later
 * rootType would replace the levels already read. The Object overloads cast to PathHolder and
 * delegate.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

import app.utils.document.FieldType;

public class DocumentTypeConverter implements app.utils.DocsStateConverter {

    public static final Integer defaultVersion = 1;

    protected DocumentTypeConverter() {
    }

    public boolean readElement(PathHolder source,
                               String nodeName,
                               HierarchicalStreamReader hierarchicalStreamReader,
                               UnmarshallingContext unmarshallingContext) {
        // Returns true when the node name was handled and false for any other name, leaving
        // unknown nodes to the caller.
        switch (nodeName) {
            case "rootType": {
                source.path = ViewLevelPath.ofType((FieldType) unmarshallingContext.convertAnother(source, FieldType.class));
            }
            break;
            // Example: rootType X, then Elements "a" and "b" with type T, gives ofType(X), then
            // childOfType(path, "a", null), then childOfType(path, "b", T).
            case "Element": {
                hierarchicalStreamReader.moveDown();
                // The name is assumed to be the first child; the reader steps into it, takes its
                // text and steps back out before looking for a type.
                String name = hierarchicalStreamReader.getValue();
                hierarchicalStreamReader.moveUp();
                FieldType type = null;
                // A missing type child leaves the type null, which matches the writer omitting
                // type when a level has none.
                if (hierarchicalStreamReader.hasMoreChildren()) {
                    hierarchicalStreamReader.moveDown();
                    type = (FieldType) unmarshallingContext.convertAnother(source, FieldType.class);
                    hierarchicalStreamReader.moveUp();
                }
                source.path = ViewLevelPath.childOfType(source.path, name, type);
            }
            break;
            default:
                return false;
        }
        return true;
    }

    public void writeElements(PathHolder source,
                              HierarchicalStreamWriter hierarchicalStreamWriter,
                              MarshallingContext marshallingContext) {
        // With no root type, no rootType node is written, and the reader never calls ofType for
        // this path.
        if (source.path.getRootType() != null) {
            hierarchicalStreamWriter.startNode("rootType");
            marshallingContext.convertAnother(source.path.getRootType());
            hierarchicalStreamWriter.endNode();
        }
        for (ViewLevel n : source.path.getElements()) {
            hierarchicalStreamWriter.startNode("Element");
            {
                hierarchicalStreamWriter.startNode("name");
                marshallingContext.convertAnother(n.name);
                hierarchicalStreamWriter.endNode();
                if (n.type != null) {
                    hierarchicalStreamWriter.startNode("type");
                    marshallingContext.convertAnother(n.type);
                    hierarchicalStreamWriter.endNode();
                }
            }
            hierarchicalStreamWriter.endNode();
        }
    }

    @Override
    public void writeElements(Object source,
                              HierarchicalStreamWriter hierarchicalStreamWriter,
                              MarshallingContext marshallingContext) {
        writeElements((PathHolder) source, hierarchicalStreamWriter, marshallingContext);
    }

    @Override
    public boolean readElement(Object source,
                               String nodeName,
                               HierarchicalStreamReader hierarchicalStreamReader,
                               UnmarshallingContext unmarshallingContext) {
        return readElement((PathHolder) source, nodeName, hierarchicalStreamReader, unmarshallingContext);
    }

}
