/*
 * Serializes HistogramStats as seven elements: the inherited id, minValue, maxValue, average,
 * zeroCount, count and the histogram list. unmarshal reads them back in the same order. The
 * transient label is neither written nor read, so it is unset on a loaded object.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

public class HistogramStatsConverter  implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		HistogramStats stats=(HistogramStats)source;
		writer.startNode("id"); context.convertAnother(stats.id); writer.endNode();
		writer.startNode("minValue"); context.convertAnother(stats.minValue); writer.endNode();
		writer.startNode("maxValue"); context.convertAnother(stats.maxValue); writer.endNode();
		writer.startNode("average"); context.convertAnother(stats.average); writer.endNode();
		writer.startNode("zeroCount"); context.convertAnother(stats.zeroCount); writer.endNode();
		writer.startNode("count"); context.convertAnother(stats.count); writer.endNode();
		// The list goes through XStream's collection handling, which passes each element to the
		// converter registered for its class, such as HistogramBucketConverter for buckets.
		writer.startNode("histogram"); context.convertAnother(stats.histogram); writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		HistogramStats stats = new HistogramStats();
		// id is read as an Integer and unboxed, and it must be the first child. Each later read
		// likewise depends only on its position.
		reader.moveDown(); stats.id = (Integer)context.convertAnother(context, Integer.class); reader.moveUp();
		reader.moveDown(); stats.minValue = (Double)context.convertAnother(context, Double.class); reader.moveUp();
		reader.moveDown(); stats.maxValue = (Double)context.convertAnother(context, Double.class); reader.moveUp();
		reader.moveDown(); stats.average = (Double)context.convertAnother(context, Double.class); reader.moveUp();
		reader.moveDown(); stats.zeroCount = (Long)context.convertAnother(context, Long.class); reader.moveUp();
		reader.moveDown(); stats.count = (Long)context.convertAnother(context, Long.class); reader.moveUp();
		reader.moveDown(); stats.histogram = (List)context.convertAnother(context, List.class); reader.moveUp();
		return stats;
	}

	@Override
	public boolean canConvert(Class type) {
		return type.equals(HistogramStats.class);
	}

}
