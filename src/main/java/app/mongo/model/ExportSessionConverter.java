/*
 * Writes an export session as a flat sequence of twenty child elements and reads them back into a
 * new SessionSnapshot. The nested top-level DocumentNode, the dates and the primitive fields are
 * handed to the context, while most strings are written directly with setValue. Reading is purely
 * positional: each moveDown takes the next child. The write order in marshal and the read order in
 * unmarshal must therefore match exactly, and only the last element, isView, may be missing.
 */
package app.mongo.model;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Date;

public class ExportSessionConverter implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		ExportSession session=(ExportSession)source;
		// topLevelDoc goes through whatever converter the XStream instance holds for its class, so
		// its whole subtree nests inside this element.
		writer.startNode("topLevelDoc"); context.convertAnother(session.topLevelDoc); writer.endNode();
		writer.startNode("connectionInfoId"); writer.setValue(session.connectionInfoId); writer.endNode();
		writer.startNode("connectionInfo"); writer.setValue(session.connectionInfo); writer.endNode();
		// userName, path and file pass through nullToEmpty, so a null value is stored as an empty
		// string.
		writer.startNode("userName"); writer.setValue( Strings.nullToEmpty(session.userName)); writer.endNode();
		writer.startNode("database"); writer.setValue(session.database); writer.endNode();
		writer.startNode("collection"); writer.setValue(session.collection); writer.endNode();
		writer.startNode("startTimestamp"); context.convertAnother(session.startTimestamp); writer.endNode();
		writer.startNode("endTimestamp"); context.convertAnother(session.endTimestamp); writer.endNode();
		writer.startNode("path"); writer.setValue(Strings.nullToEmpty(session.path)); writer.endNode();
		writer.startNode("file"); writer.setValue(Strings.nullToEmpty(session.file)); writer.endNode();
		writer.startNode("queryBase");  writer.setValue(session.queryBase); writer.endNode();
		writer.startNode("sortBase");  writer.setValue(session.sortBase); writer.endNode();
		// Primitive fields are boxed here and written by XStream's converter for the boxed type.
		writer.startNode("isSaved"); context.convertAnother(session.isSaved); writer.endNode();
		// limit is a String written through the context, and unmarshal reads it back with
		// getValue.
		writer.startNode("limit"); context.convertAnother(session.limit); writer.endNode();
		writer.startNode("docLimit"); context.convertAnother(session.docLimit); writer.endNode();		
		writer.startNode("isOmitArrayElements"); context.convertAnother(session.isOmitArrayElements); writer.endNode();	
		writer.startNode("isAborted"); context.convertAnother(session.isAborted); writer.endNode();		
		writer.startNode("isError"); context.convertAnother(session.isError); writer.endNode();		
		writer.startNode("totalDocs"); context.convertAnother(session.totalDocs); writer.endNode();
		writer.startNode("isView"); context.convertAnother(session.isView); writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// Builds a SessionSnapshot rather than a plain ExportSession, matching the type readFrom
		// returns.
		SessionSnapshot snapshot=new SessionSnapshot();
		// Passing DocumentNode.class selects the converter for the nested document element.
		reader.moveDown();snapshot.topLevelDoc=(DocumentNode)context.convertAnother(context, DocumentNode.class);reader.moveUp();
		reader.moveDown();snapshot.connectionInfoId=reader.getValue();reader.moveUp();
		reader.moveDown();snapshot.connectionInfo=reader.getValue();reader.moveUp();
		reader.moveDown();snapshot.userName=reader.getValue();reader.moveUp();
		reader.moveDown();snapshot.database=reader.getValue();reader.moveUp();
		reader.moveDown();snapshot.collection=reader.getValue();reader.moveUp();
		reader.moveDown();snapshot.startTimestamp=(Date)context.convertAnother(context, Date.class);reader.moveUp();
		reader.moveDown();snapshot.endTimestamp=(Date)context.convertAnother(context, Date.class);reader.moveUp();
		reader.moveDown();snapshot.path=reader.getValue();reader.moveUp();
		reader.moveDown();snapshot.file=reader.getValue();reader.moveUp();
		reader.moveDown();snapshot.queryBase=reader.getValue();reader.moveUp();
		reader.moveDown();snapshot.sortBase=reader.getValue();reader.moveUp();
		// The boxed results from the context are unboxed into the primitive fields.
		reader.moveDown();snapshot.isSaved=(Boolean)context.convertAnother(context, Boolean.class);reader.moveUp();
		reader.moveDown();snapshot.limit=reader.getValue();reader.moveUp();
		reader.moveDown();snapshot.docLimit=(Integer)context.convertAnother(context, Integer.class);reader.moveUp();
		reader.moveDown();snapshot.isOmitArrayElements=(Boolean)context.convertAnother(context, Boolean.class);reader.moveUp();
		reader.moveDown();snapshot.isAborted=(Boolean)context.convertAnother(context, Boolean.class);reader.moveUp();
		reader.moveDown();snapshot.isError=(Boolean)context.convertAnother(context, Boolean.class);reader.moveUp();
		reader.moveDown();snapshot.totalDocs=(Long)context.convertAnother(context, Long.class);reader.moveUp();
		// isView is optional
		if(reader.hasMoreChildren()) {
			// When this element is absent, isView keeps its default value of false.
			reader.moveDown();snapshot.isView=(Boolean)context.convertAnother(context, Boolean.class);reader.moveUp();
		}
		
		return snapshot;
	}

	@Override
	public boolean canConvert(Class type) {
		// Accepts SessionSnapshot and any class it extends, including ExportSession, so either
		// type is written with this converter.
		return type.isAssignableFrom(SessionSnapshot.class);
	}

}
