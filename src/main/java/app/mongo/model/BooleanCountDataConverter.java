/*
 * Converts RangeCounts to and from XStream's hierarchical format as four child nodes, id,
 * trueCount, falseCount and count, which marshal writes in that order. unmarshal reads them back
 * by position, not by name, so both methods must keep the same order and number of nodes. The node
 * trueCount carries minCount and falseCount carries maxCount.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A custom XStream converter class for the {@code RangeCounts} class.
 */
public class BooleanCountDataConverter implements Converter {
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        RangeCounts data = (RangeCounts) value;

        writer.startNode("id");
        context.convertAnother(data.id);
        writer.endNode();

        writer.startNode("trueCount");
        context.convertAnother(data.minCount);
        writer.endNode();

        writer.startNode("falseCount");
        context.convertAnother(data.maxCount);
        writer.endNode();

        writer.startNode("count");
        context.convertAnother(data.count);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        RangeCounts data = new RangeCounts();
        // Each moveDown/moveUp pair steps into the next child node, so a missing or reordered node
        // puts its value into the wrong field.
        reader.moveDown();
        data.id = (Integer)context.convertAnother(context, Integer.class);
        reader.moveUp();

        reader.moveDown();
        data.minCount = (Long)context.convertAnother(context, Long.class);
        reader.moveUp();

        reader.moveDown();
        data.maxCount = (Long)context.convertAnother(context, Long.class);
        reader.moveUp();

        reader.moveDown();
        data.count = (Long)context.convertAnother(context, Long.class);
        reader.moveUp();

        return data;
    }

    @Override
    public boolean canConvert(Class type) {
        // Matches only RangeCounts itself, so subclasses are not handled by this converter.
        return type.equals(RangeCounts.class);
    }
}
