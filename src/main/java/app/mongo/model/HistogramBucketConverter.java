/*
 * Writes a histogram bucket as four elements in the order countInBucket, countInTotal, lowerBound,
 * upperBound, and reads them back by position into a new bucket.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class HistogramBucketConverter implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		HistogramBucket bucket=(HistogramBucket)source;
		// Each primitive is boxed and written by XStream's converter for Long or Double.
		writer.startNode("countInBucket"); context.convertAnother (bucket.countInBucket); writer.endNode();
		writer.startNode("countInTotal"); context.convertAnother (bucket.countInTotal); writer.endNode();
		writer.startNode("lowerBound"); context.convertAnother (bucket.lowerBound); writer.endNode();
		writer.startNode("upperBound"); context.convertAnother (bucket.upperBound); writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		HistogramBucket bucket=new HistogramBucket();
		// moveDown ignores element names, so these reads must keep the marshal order; swapping two
		// lines would silently exchange the values.
		reader.moveDown(); bucket.countInBucket = (Long)context.convertAnother(context, Long.class); reader.moveUp();
		reader.moveDown(); bucket.countInTotal = (Long)context.convertAnother(context, Long.class); reader.moveUp();
		reader.moveDown(); bucket.lowerBound = (Double)context.convertAnother(context, Double.class); reader.moveUp();
		reader.moveDown(); bucket.upperBound = (Double)context.convertAnother(context, Double.class); reader.moveUp();
		return bucket;
	}

	@Override
	public boolean canConvert(Class type) {
		// Only the exact HistogramBucket class is accepted.
		return type.equals(HistogramBucket.class);	}

}
