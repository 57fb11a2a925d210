/*
 * Extends HistogramStatsConverter, so WhitespaceCountData is written as the inherited histogram
 * nodes plus one trailing numWhiteSpace node holding whitespaceCount. unmarshal lets the base
 * converter read its part, copies that into a new WhitespaceCountData with copyTo, then reads the
 * trailing node.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A custom XStream converter for {@code WhitespaceCountData} instances.
 */
public class WhitespaceCountConverter extends HistogramStatsConverter{
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        super.marshal(source, writer, context);
        WhitespaceCountData data = (WhitespaceCountData)source;

        // Marshal its attributes
        writer.startNode("numWhiteSpace");
        context.convertAnother(data.whitespaceCount);
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // The base converter returns a separate object, so copyTo is what carries the histogram
        // fields into the subclass instance.
        HistogramStats histogramStats = (HistogramStats)super.unmarshal(reader, context);
        WhitespaceCountData data = new WhitespaceCountData();
        histogramStats.copyTo(data);

        // Unmarshal the source data elements
        reader.moveDown();
        data.whitespaceCount = (Long)context.convertAnother(context, Long.class);
        reader.moveUp();

        return data;
    }

    @Override
    public boolean canConvert(Class type) {
        // Matches only exact WhitespaceCountData.
        return type.equals(WhitespaceCountData.class);
    }
}
