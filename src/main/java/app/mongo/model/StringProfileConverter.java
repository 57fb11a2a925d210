/*
 * Extends BaseMetricsConverter to write a DocumentNode as the inherited metric nodes followed by
 * five nodes: name, instances for children, inDocumentProbability for bias,
 * parentMemberProbability for weight, and internalType for tag. name and tag are written as plain
 * text, while the map and the two doubles go through XStream's own converters. unmarshal reads the
 * base part, copies it into a new DocumentNode with copyFrom, then reads the five nodes in the
 * order they were written.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

/**
 * A custom XStream converter for {@code DocumentNode} instances.
 */
public class StringProfileConverter extends BaseMetricsConverter {
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // Base nodes are written first because unmarshal calls super.unmarshal before reading this
        // class's nodes.
        super.marshal(source, writer, context);
        DocumentNode node = (DocumentNode)source;

        // Marshal its attributes
        writer.startNode("name");
        writer.setValue(node.name);
        writer.endNode();

        writer.startNode("instances");
        context.convertAnother(node.children);
        writer.endNode();

        writer.startNode("inDocumentProbability");
        context.convertAnother(node.bias);
        writer.endNode();

        writer.startNode("parentMemberProbability");
        context.convertAnother(node.weight);
        writer.endNode();

        writer.startNode("internalType");
        writer.setValue(node.tag);
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        BaseMetrics metrics = (BaseMetrics)super.unmarshal(reader, context);
        DocumentNode node = new DocumentNode();
        node.copyFrom(metrics);

        // Unmarshal its attributes
        reader.moveDown();
        // getValue returns the node's text directly, which pairs with setValue in marshal and
        // needs no nested conversion.
        node.name = reader.getValue();
        reader.moveUp();

        reader.moveDown();
        node.children = (Map)context.convertAnother(context, Map.class);
        reader.moveUp();

        reader.moveDown();
        node.bias = (Double)context.convertAnother(context, Double.class);
        reader.moveUp();

        reader.moveDown();
        node.weight = (Double)context.convertAnother(context, Double.class);
        reader.moveUp();

        reader.moveDown();
        node.tag = reader.getValue();
        reader.moveUp();

        return node;
    }

    @Override
    public boolean canConvert(Class type) {
        // Matches only exact DocumentNode instances.
        return type.equals(DocumentNode.class);
    }
}
