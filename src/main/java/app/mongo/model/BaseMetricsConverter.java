/*
 * Converts BaseMetrics to and from XML as four child elements in fixed order: count,
 * globalProbability, containingDocumentCount, comments. The converters for TypedSummary and its
 * subclasses call these methods first, then write or read their own elements after these four.
 * Every converter here must keep each element's position in step, not just its name.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class BaseMetricsConverter implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		BaseMetrics v = (BaseMetrics)source;
		// Primitive fields are boxed when passed to convertAnother and written by XStream's
		// converter for Long or Double.
		writer.startNode("count"); context.convertAnother(v.count); writer.endNode();
		writer.startNode("globalProbability"); context.convertAnother(v.globalProbability); writer.endNode();
		writer.startNode("containingDocumentCount"); context.convertAnother(v.containingDocumentCount); writer.endNode();
		// A null comment is written as an empty string, so null and empty comments produce
		// identical XML.
		writer.startNode("comments"); writer.setValue(v.comments == null ? "" : v.comments); writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		BaseMetrics v = new BaseMetrics();
		// moveDown takes the next child without checking its name, so these reads must follow the
		// marshal order exactly; reordering either side shifts every later value into the wrong
		// field.
		reader.moveDown(); v.count = (long)context.convertAnother(context, Long.class); reader.moveUp();
		reader.moveDown(); v.globalProbability = (double)context.convertAnother(context, Double.class); reader.moveUp();
		reader.moveDown(); v.containingDocumentCount = (long)context.convertAnother(context, Long.class); reader.moveUp();		
		reader.moveDown(); v.comments = reader.getValue(); reader.moveUp();		
		return v;
	}

	@Override
	public boolean canConvert(Class type) {
		// Matches only this exact class, so each subclass needs its own registered converter.
		return type.equals(BaseMetrics.class);
	}

}
