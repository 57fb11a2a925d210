/*
 * Extends the typed-summary XML with one trailing element holding the fields map.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

public class FieldMapConverter extends TypedSummaryConverter {

	public FieldMapConverter() {}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(source,  writer, context);
		FieldMap x = (FieldMap)source;
		writer.startNode("fields"); context.convertAnother(x.fields); writer.endNode();
	}
	
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// The parent reads the first seven children into a TypedSummary. copyInto moves them onto
		// a new FieldMap, and the eighth child is then read as the map.
		TypedSummary q = (TypedSummary)super.unmarshal(reader, context);
		
		FieldMap x = new FieldMap();
		q.copyInto(x);
		
		reader.moveDown(); x.fields = (Map)context.convertAnother(context, Map.class); reader.moveUp();
		return x;
	}

	@Override
	public boolean canConvert(Class type) {
		return type.equals(FieldMap.class);
	}


}
