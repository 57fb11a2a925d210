/*
 * Turns a schema node chosen in an analysis into a MongoDB filter that selects the documents
 * holding it. The node's path from the root is walked from its third entry, building a dotted
 * field path; array steps collect extra conditions, and the last node sets the main one. Extra
 * conditions are ANDed after the main one, and a non-empty input filter of the analysis is ANDed
 * in front.
 */
package analysis.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.schema.docgen.ValueFilter;
import app.scheme.analysis.Analysis;
import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.NumberNode;
import app.scheme.analysis.ValueNode;
import app.utils.FieldLookup;
import app.utils.document.FieldType;

public class FilterBuilder {

	private FilterBuilder() {
	}
	
	/**
	 * Yields {$or: [{id: {$size: 0}}, {id: {$elemMatch: {$exists: true}}}]}, so empty arrays match
	 * as well.
	 */
	private static Document arrayHasElements(String id) {
		Document pix = new Document("$exists", Boolean.valueOf(true));
		Document x = new Document(id, new Document("$elemMatch", pix));
		Document y = new Document(id, new Document("$size", Integer.valueOf(0)));
		ArrayList f = new ArrayList();
		f.add(y);
		f.add(x);
		return new Document("$or", f);
	}
	
	/**
	 * For id "tags" this gives {$or: [{tags: {$size: 0}}, {"tags.0": {$exists: true}}]}: an empty
	 * array or one with an element at index 0.
	 */
	private static Document arrayHasFirstElement(String id) {
		Document a = new Document(id+".0", new Document("$exists",Boolean.valueOf(true)));
		Document b = new Document(id, new Document("$size", Integer.valueOf(0)));
		List alternatives = new ArrayList();
		alternatives.add(b);
		alternatives.add(a);
		return new Document("$or",alternatives);
	}
	
	public static Document buildFilter(Analysis source, CommentedNode instance, Optional valueFilter) {
		
		// A null node yields null, and the root field yields an empty filter, which matches every
		// document.
		if (instance==null) return null;
		if (instance instanceof FieldNode) {
			if (((FieldNode)instance).isRoot()) {
				return new Document();
			}
		}
		
		Document result = null;
		
		List nodes = instance.getPathFromRoot();

		StringBuilder path = new StringBuilder();
		int len = nodes.size();
		Document nested = null;
		
		List dis = new ArrayList();
		
		// Set for a top-level "_id" value
		boolean myField = false;
		// Only a value of a field named _id whose parent is the root counts as top-level; that
		// skips the $not/$elemMatch clause added below.
		if (instance instanceof ValueNode) {
			FieldNode f = ((ValueNode)instance).getField();
			if (f!=null && f.getSourceName().equals("_id")) {
				FieldNode c = f.getParentField();
				if (c!=null && c.isRoot()) {
					myField = true;
				}
			}
		}
		// With two or fewer path entries the loop never runs and nested stays null.
		for (int i=2;i<len;i++) {
			
			boolean isTarget = (i+1 == len);
			
			CommentedNode p = (CommentedNode)nodes.get(i);
			
			if (p instanceof FieldNode) {
				FieldNode field = (FieldNode)p;
				// The first field segment is appended bare; separators and array conditions apply
				// only from the second, and those conditions use the path before this segment.
				if (path.length()>0) {
					if (field.isPositional()) {
						// A numeric positional segment, e.g. "0" after "items", adds {items:
						// {$not: {$elemMatch: {$exists: true}}}} before the path becomes
						// "items.0".
						if (field.getPathSegment().matches("[0-9]+")) {
							Document x0 = new Document("$exists", Boolean.valueOf(true));
							Document x1 = new Document("$elemMatch", x0);
							Document x2 = new Document("$not", x1);
							Document x3 = new Document(path.toString(), x2);
							dis.add(x3);
						}
					} else if (field.isArrayElement()) {
						
						if (!field.isSummarized()) {
							Document x0 = new Document("$exists", Boolean.valueOf(true));
							Document x1 = new Document("$elemMatch", x0);
							Document x2 = new Document(path.toString(), x1);
							dis.add(x2);
						}
						
					} else if (field.isTypeSummary()) {
						// A type summary consumes the next node, which must be the last one and a
						// value node, else null is returned; the filter becomes a $type test on
						// the current path.
						i++;
						if (i>=len) {
							Logger.warn("missing elements type summary");
							return null;
						}
						if (i+1 != len) {
							Logger.warn("element type summary is not last node");
							return null;
						}
						if (!(nodes.get(i) instanceof ValueNode)) {
							Logger.warn("element type summary is not an instance node: "+nodes.get(i).getClass());
							return null;
						}
						ValueNode f = (ValueNode)nodes.get(i);
						Document type = new Document("$type", Integer.valueOf(f.getType().getMongoTypeId()));
						Document selector = new Document(path.toString(), type);
						nested = selector;
						break;
					}
					path.append(".");
				}
				path.append(field.getPathSegment());
				// A field as the last node only requires its dotted path to exist, e.g. {"a.b":
				// {$exists: true}}.
				if (isTarget) {
					Document exists = new Document("$exists", Boolean.valueOf(true));
					nested = new Document(path.toString(), exists);
				}
			} else if (p instanceof ValueNode) {
				ValueNode f = (ValueNode)p;
				if (isTarget) {
					if (f.getType()==FieldType.ARRAY) {
						FieldNode lastField = f.getField();
						if (lastField!=null) {
							if (lastField.isArrayElement()) {
								nested = arrayHasFirstElement(path.toString());
							} else {
								nested = arrayHasElements(path.toString());
							}
						}
					} else {
					
						List temp = new ArrayList();
						
						// A number node accepts any of the four numeric type ids through $or
						// rather than only its own type.
						if (f instanceof NumberNode) {
							List numberTypes = new ArrayList();
							numberTypes.add(new Document(path.toString(), new Document("$type", Integer.valueOf(FieldType.NUMBER.getMongoTypeId()))));
							numberTypes.add(new Document(path.toString(), new Document("$type", Integer.valueOf(FieldType.NUMBER_LONG.getMongoTypeId()))));
							numberTypes.add(new Document(path.toString(), new Document("$type", Integer.valueOf(FieldType.NUMBER_DECIMAL.getMongoTypeId()))));
							numberTypes.add(new Document(path.toString(), new Document("$type", Integer.valueOf(FieldType.NUMBER_INT.getMongoTypeId()))));
							temp.add(new Document("$or",numberTypes));
						} else {
							temp.add(new Document(path.toString(), new Document("$type", Integer.valueOf(f.getType().getMongoTypeId()))));
						}
						if (!myField) {
							Document pix = new Document("$exists", Boolean.valueOf(true));
							Document pix2 = new Document("$elemMatch", pix);
							Document pix3 = new Document("$not", pix2);
							temp.add(new Document(path.toString(), pix3));
						}
						// The optional value filter is added last, and all clauses are joined by
						// $and.
						valueFilter.ifPresent(xx -> temp.add(((ValueFilter)xx).toFilter(path.toString())) );
						nested = new Document("$and",temp);
					}
				}
			}
		}
		// The target condition goes first, followed by the array conditions in path order.
		if (!dis.isEmpty()) {
			dis.add(0,nested);
			nested = new Document("$and", dis);
		}
		Object inputDoc = source.getInputDocument();
		if (inputDoc instanceof Document) {
			Document inputDoc2 = (Document)inputDoc;
			// Only here is the built condition passed through FieldLookup.sanitize.
			if (!inputDoc2.isEmpty()) {
				List finally_ = new ArrayList();
				finally_.add(inputDoc2);
				finally_.add(FieldLookup.sanitize(nested));
				Document x = new Document("$and", finally_);
				nested = x;
			}
		}
		result = nested;
		Logger.debug(FieldLookup.toPrettyJson(result));
		return result;
	}

}
