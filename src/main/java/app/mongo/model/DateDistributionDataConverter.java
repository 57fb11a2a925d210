/*
 * Converts SchemaStats to and from XStream's hierarchical format as six child nodes: id, then four
 * maps, then one list. Node names differ from field names: dayOfWeekBuckets holds fieldCounts,
 * hourOfDayBuckets holds fieldTypes, monthBuckets holds fieldValues, weekBuckets holds fieldRanges
 * and totalBuckets holds fieldList. unmarshal reads the nodes by position, so the order marshal
 * writes in is what the format depends on.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;
import java.util.Map;

/**
 * A custom XStream converter class for the {@code SchemaStats} class.
 */
public class DateDistributionDataConverter implements Converter {
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        SchemaStats data = (SchemaStats) value;

        writer.startNode("id");
        context.convertAnother(data.id);
        writer.endNode();

        writer.startNode("dayOfWeekBuckets");
        context.convertAnother(data.fieldCounts);
        writer.endNode();

        writer.startNode("hourOfDayBuckets");
        context.convertAnother(data.fieldTypes);
        writer.endNode();

        writer.startNode("monthBuckets");
        context.convertAnother(data.fieldValues);
        writer.endNode();

        writer.startNode("weekBuckets");
        context.convertAnother(data.fieldRanges);
        writer.endNode();

        writer.startNode("totalBuckets");
        context.convertAnother(data.fieldList);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        SchemaStats data = new SchemaStats();
        // Reads follow marshal's order exactly and never check node names, so a node added in
        // marshal without a matching read here shifts every later field.
        reader.moveDown();
        data.id = (Integer)context.convertAnother(context, Integer.class);
        reader.moveUp();

        reader.moveDown();
        data.fieldCounts = (Map)context.convertAnother(context, Map.class);
        reader.moveUp();

        reader.moveDown();
        data.fieldTypes = (Map)context.convertAnother(context, Map.class);
        reader.moveUp();

        reader.moveDown();
        data.fieldValues = (Map)context.convertAnother(context, Map.class);
        reader.moveUp();

        reader.moveDown();
        data.fieldRanges = (Map)context.convertAnother(context, Map.class);
        reader.moveUp();

        reader.moveDown();
        // The list is read last, matching the final totalBuckets node written by marshal.
        data.fieldList = (List)context.convertAnother(context, List.class);
        reader.moveUp();

        return data;
    }

    @Override
    public boolean canConvert(Class type) {
        // Matches only SchemaStats itself, so subclasses fall through to other converters.
        return type.equals(SchemaStats.class);
    }
}
