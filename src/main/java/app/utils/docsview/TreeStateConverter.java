package app.utils.docsview;

import java.util.LinkedHashMap;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import app.utils.DocsStateConverter;

/**
 * Reads and writes a tree view state through XStream: the root column order as "root" and the
 * expanded entries as "expanded"; each is written only when set.
 */
class TreeStateConverter implements DocsStateConverter<DocsTreeViewState> {

    /** The key this converter is bound under: the first version of the format. */
    static final Integer KEY = 1;

    @Override
    public boolean readElement(DocsTreeViewState state, String elementName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        // Returning true means the element was consumed. Any other element name returns false and
        // is left unread here.
        if (elementName.equals("root")) {
            state.root = (ColumnOrder) context.convertAnother(state, ColumnOrder.class);
            return true;
        }
        if (elementName.equals("expanded")) {
            // Reading into a LinkedHashMap keeps the expanded entries in the order they were
            // written.
            state.expanded = (LinkedHashMap) context.convertAnother(state, LinkedHashMap.class);
            return true;
        }
        return false;
    }

    @Override
    public void writeElements(DocsTreeViewState state, HierarchicalStreamWriter writer, MarshallingContext context) {
        // A null part is not written at all. Reading such a state leaves that field at whatever
        // the state was created with.
        if (state.root != null) {
            writer.startNode("root");
            context.convertAnother(state.root);
            writer.endNode();
        }
        if (state.expanded != null) {
            writer.startNode("expanded");
            context.convertAnother(state.expanded);
            writer.endNode();
        }
    }
}
