/*
 * Writes a TopValues object as three elements, id, topValues and count, and reads them back by
 * position into a new instance.
 */
package app.mongo.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

public class TopValuesConverter implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		TopValues values = (TopValues) source;
		writer.startNode("id");
		context.convertAnother(values.id);
		writer.endNode();
		writer.startNode("topValues");
		// The list is handed to the context, so its elements are written by whatever converters
		// match their classes.
		context.convertAnother(values.topValues);
		writer.endNode();
		writer.startNode("count");
		context.convertAnother(values.count);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		TopValues values = new TopValues();
		reader.moveDown();
		// These reads must stay in the marshal order, since moveDown takes the next child whatever
		// its name.
		values.id = (Integer) context.convertAnother(context, Integer.class);
		reader.moveUp();
		reader.moveDown();
		values.topValues = (List) context.convertAnother(context, List.class);
		reader.moveUp();
		reader.moveDown();
		values.count = (Long) context.convertAnother(context, Long.class);
		reader.moveUp();
		return values;
	}

	@Override
	public boolean canConvert(Class type) {
		return type.equals(TopValues.class);
	}

}
