/*
 * XStream converter that stores a driver Tag as two child nodes, name and value, and rebuilds the
 * Tag from them.
 */
package app.utils.connman;

import com.mongodb.Tag;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Map;

public class TagConverter implements Converter {
   public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
      Tag tag = (Tag)value;
      writer.startNode("name");
      writer.setValue(tag.getName());
      writer.endNode();
      writer.startNode("value");
      writer.setValue(tag.getValue());
      writer.endNode();
   }

   /**
    * Reads every child into a map keyed by node name, so order does not matter. A repeated node
    * keeps its last value, and a missing node is passed to Tag as null.
    */
   public Tag readTag(HierarchicalStreamReader reader, UnmarshallingContext context) {
      Map fields = new HashMap();

      while(reader.hasMoreChildren()) {
         reader.moveDown();
         fields.put(reader.getNodeName(), reader.getValue());
         reader.moveUp();
      }

      return new Tag((String)fields.get("name"), (String)fields.get("value"));
   }

   /**
    * Accepts Tag and its subclasses; a null type returns false instead of throwing.
    */
   public boolean canConvert(Class type) {
      return type != null && Tag.class.isAssignableFrom(type);
   }

   public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      return this.readTag(reader, context);
   }
}
