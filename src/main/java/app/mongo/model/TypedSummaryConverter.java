/*
 * Writes a TypedSummary as the four base elements followed by summaries, type and typeProbability,
 * seven in all, and reverses this when reading. The FieldMap and TypedValueSet converters build on
 * these seven elements.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

public class TypedSummaryConverter extends BaseMetricsConverter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(source,  writer, context);
		TypedSummary q = (TypedSummary)source;
		writer.startNode("summaries"); context.convertAnother(q.summaries); writer.endNode();
		// A null type still writes an empty element, so the element count stays fixed and later
		// reads stay aligned.
		writer.startNode("type"); if (q.type != null) writer.setValue(q.type); writer.endNode();
		writer.startNode("typeProbability"); context.convertAnother(q.typeProbability); writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// The parent returns a plain BaseMetrics, so its values are copied onto a new TypedSummary
		// before the remaining three children are read.
		BaseMetrics v= (BaseMetrics)super.unmarshal(reader, context);
		
		TypedSummary q=new TypedSummary();
		v.copyTo(q);
		
		reader.moveDown(); q.summaries =  (List)context.convertAnother(context, List.class); reader.moveUp();
		reader.moveDown(); q.type =  reader.getValue(); reader.moveUp();
		reader.moveDown(); q.typeProbability =  (Double)context.convertAnother(context, Double.class); reader.moveUp();
		
		return q;
	}

	@Override
	public boolean canConvert(Class type) {
		return type.equals(TypedSummary.class);
	}

}
