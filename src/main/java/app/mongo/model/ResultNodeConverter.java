/*
 * Extends TypedSummaryConverter, so a ResultNode is written as the inherited part followed by
 * three nodes: elementTypeSummaries for rootNode, elementsAtIndex for inputs and arraySummaries
 * for outputs. Reading mirrors this. The base converter reads its part first, its result is copied
 * into a new ResultNode, and then the three nodes are read by position.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

/**
 * A custom XStream converter for {@code ResultNode} instances.
 */
public class ResultNodeConverter extends TypedSummaryConverter {
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // The parent's nodes must come first, because unmarshal lets super.unmarshal read before
        // this class reads its own three nodes.
        super.marshal(source, writer, context);
        ResultNode result = (ResultNode)source;

        // Marshal its attributes
        writer.startNode("elementTypeSummaries");
        context.convertAnother(result.rootNode);
        writer.endNode();

        writer.startNode("elementsAtIndex");
        context.convertAnother(result.inputs);
        writer.endNode();

        writer.startNode("arraySummaries");
        context.convertAnother(result.outputs);
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        TypedSummary summary = (TypedSummary)super.unmarshal(reader, context);
        ResultNode result = new ResultNode();
        // super.unmarshal returns a separate TypedSummary, so copyInto carries its fields over
        // before the ResultNode's own fields are set.
        summary.copyInto(result);

        // Unmarshal its attributes
        reader.moveDown();
        result.rootNode = (DocumentNode)context.convertAnother(context, DocumentNode.class);
        reader.moveUp();

        reader.moveDown();
        // inputs and outputs are both requested as List, in the same order marshal wrote them.
        result.inputs = (List)context.convertAnother(context, List.class);
        reader.moveUp();

        reader.moveDown();
        result.outputs = (List)context.convertAnother(context, List.class);
        reader.moveUp();

        return result;
    }

    @Override
    public boolean canConvert(Class type) {
        return type.equals(ResultNode.class);
    }
}
