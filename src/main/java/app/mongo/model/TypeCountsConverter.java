/*
 * Writes TypeCounts as an id element followed by the counts map, and reads both back by position
 * into a new instance.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

public class TypeCountsConverter implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		TypeCounts d=(TypeCounts)source;
		writer.startNode("id"); context.convertAnother(d.id); writer.endNode();
		// The map and its entries are written through the context, using XStream's converters for
		// their types.
		writer.startNode("typeCounts"); context.convertAnother(d.typeCounts); writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		TypeCounts d=new TypeCounts();
		// The Integer returned by the context is unboxed into the int id. The map must be the
		// second child.
		reader.moveDown(); d.id = (int)context.convertAnother(context, Integer.class); reader.moveUp();
		reader.moveDown(); d.typeCounts = (Map)context.convertAnother(context, Map.class); reader.moveUp();
		return d;
	}

	@Override
	public boolean canConvert(Class type) {
		return type.equals(TypeCounts.class);
	}

}
