/*
 * Extends the seven typed-summary elements with four nested summaries. They are written in the
 * order long, int, double, decimal, which differs from the field declaration order, and unmarshal
 * reads them in that same order. Each nested summary is converted through the context as its own
 * TypedSummary element.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class TypedValueSetConverter extends TypedSummaryConverter {

	public TypedValueSetConverter() {}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(source,  writer, context);
		TypedValueSet d = (TypedValueSet)source;
		writer.startNode("longInstance"); context.convertAnother(d.longInstance); writer.endNode();
		writer.startNode("intInstance"); context.convertAnother(d.intInstance); writer.endNode();
		writer.startNode("doubleInstance"); context.convertAnother(d.doubleInstance); writer.endNode();
		writer.startNode("decimalInstance"); context.convertAnother(d.decimalInstance); writer.endNode();
	}
	
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// The parent reads the first seven children; copyInto then moves those values onto a new
		// TypedValueSet.
		TypedSummary q = (TypedSummary)super.unmarshal(reader, context);
		
		TypedValueSet d = new TypedValueSet();
		q.copyInto(d);
		
		// Children eight to ten are read by position, so their order must match marshal.
		reader.moveDown(); d.longInstance = (TypedSummary)context.convertAnother(context, TypedSummary.class); reader.moveUp();
		reader.moveDown(); d.intInstance = (TypedSummary)context.convertAnother(context, TypedSummary.class); reader.moveUp();
		reader.moveDown(); d.doubleInstance = (TypedSummary)context.convertAnother(context, TypedSummary.class); reader.moveUp();
		// decimalInstance may be absent; fall back to an empty summary
		if(reader.hasMoreChildren()) {
			reader.moveDown(); d.decimalInstance = (TypedSummary)context.convertAnother(context, TypedSummary.class); reader.moveUp();
		} else {
			// XML with only ten children therefore still loads and yields a non-null decimal
			// summary.
			d.decimalInstance=new TypedSummary();
		}
		return d;
	}

	@Override
	public boolean canConvert(Class type) {
		return type.equals(TypedValueSet.class);
	}

}
