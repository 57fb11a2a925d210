package t3.utils.dataset;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.veltavio.QualifiedTableName;
import t3.veltavio.meta.TableInfo;
import app.utils.LineageNames;
import app.utils.TextUtils;
import app.utils.document.FieldType;

/**
 * Parses a MongoDB collection element from a JSON model.
 * 
 *
 */
class CollectionParser
{
	/**
	 * These names are used to keep created table dataset names distinct within one parser.
	 */
	private final Set<String> datasetNames;

	final JsonContext context;

	/**
	 * Each placeholder takes the next number, so placeholders from one parser are numbered
	 * uniquely.
	 */
	private int nextId;
	private String collectionName;

	/**
	 * Creates a parser.
	 * 
	 * @param context The global parsing context
	 */
	CollectionParser(final JsonContext context)
	{
		this.context = context;
		datasetNames = new HashSet<>();
		nextId = 0;
	}

	/**
	 * Parses the given collection element and returns a data model associated with it.
	 * 
	 * @param root The collection to parse
	 * @return The resulting {@link ParseResult} object
	 */
	final ParseResult parseCollection(JsonObject root)
	{
		// The root dataset is chosen only from the lineage source of the first property.
		final SourceKey firstKey = getFirstPropertyKey(root);
		QualifiedTableName table = findReferencedDataset(firstKey);
		Dataset rootDataset;
		if (table != null)
			rootDataset = createDataset(table.getCatalog(), table.getSchema(), table.getName());
		else
			rootDataset = new Placeholder(nextId++);
		// get the catalog name
		String databaseName = context.getDatabaseName(root);
		// check framework warnings
		context.warnings.addAll(LineageNames.databaseWarnings(databaseName));
		collectionName = JsonContext.getString(root, "collectionName");
		context.warnings.addAll(LineageNames.collectionWarnings(collectionName));
		Model model = new Model(rootDataset);
		// The model is built before parsing so that field resolution can see the datasets already
		// attached.
		parseProperties(model, model.getRoot(), model.getRoot().getFields(), root, rootDataset);
		return new ParseResult(model, databaseName, collectionName);
	}

	/**
	 * Searches the metadata source for a table matching the given source key.
	 * 
	 * @param sourceKey
	 *            The key identifying the catalog and table to search
	 * @return The normalized qualified table name if a table is found, null otherwise.
	 */
	private QualifiedTableName findReferencedDataset(SourceKey sourceKey)
	{
		// An empty key skips the metadata lookup entirely.
		if (sourceKey.isEmpty()) return null;
		// take the first table of the metadata source that matches the key
		final TableInfo table = context.metadataSource.getTables(null, sourceKey.getContainer(), sourceKey.getEntityName(), null).stream()
				.filter(t -> sourceKey.matches(t)).findFirst()
				.orElse(null);
		if (table == null) return null;
		return new QualifiedTableName(table.getCatalog(), table.getSchema(), table.getName()).normalized();
	}

	/**
	 * Parses the properties of a collection or document.
	 * 
	 * @param model
	 *            The partial model being constructed, used to resolve datasets
	 * @param join
	 *            The join associated with the properties being parsed
	 * @param fields
	 *            The object node where to add all fields found during the parsing
	 * @param document
	 *            The current JSON element to parse
	 * @param ancestor
	 *            The dataset current defined as ancestor
	 */
	private void parseProperties(final Model model, final JoinNode join, final GroupNode fields,
			final JsonObject document, final Dataset ancestor)
	{
		final List<JsonObject> properties = JsonContext.getArray(document, "properties");
		for (JsonObject property : properties)
		{
			final String type = JsonContext.getString(property, "type");
			final String propertyName = JsonContext.getString(property, "name");
			// check framework warnings
			context.warnings
					.addAll(LineageNames.propertyWarnings(propertyName, String.format("(%s) collection", collectionName)));
			if (type.equals("array"))
			{
				final List<JsonObject> elements = JsonContext.getArray(property, "properties");
				final JsonObject sub;
				// An array holding a single unnamed element describes its items. The element's
				// properties are parsed in place of the array's own.
				if (elements.size() == 1 && JsonContext.getOptionalString(elements.get(0), "name").isEmpty())
					sub = elements.get(0);
				else
					sub = property;
				final SourceKey arrayKey = getFirstPropertyKey(sub);
				final QualifiedTableName table = findReferencedDataset(arrayKey);
				final Dataset newDataset;
				List keys = new ArrayList();
				if (table != null)
				{
					newDataset = createDataset(table.getCatalog(), table.getSchema(), table.getName());
					keys = buildLineage(property, ancestor, newDataset);
				}
				else
				{
					newDataset = new Placeholder(nextId++);
				}
				// An array becomes a separate floating window joined to the ancestor by name. Its
				// keys stay empty when either side is a placeholder.
				final Join link = new Join(newDataset, ancestor.getName(), keys);
				final FloatingWindow sublink = new FloatingWindow(link);
				final GroupNode sublinkFields = new GroupNode();
				sublink.setFields(sublinkFields);
				parseProperties(model, sublink, sublinkFields, sub, newDataset);
				// The window is added to the parent only after its own fields have been parsed.
				fields.addField(propertyName, sublink);
			}
			else if (type.equals("document"))
			{
				final SourceKey arrayKey = getFirstPropertyKey(property);
				final QualifiedTableName table = findReferencedDataset(arrayKey);
				final Dataset newDataset;
				List keys = new ArrayList();
				if (table != null)
				{
					newDataset = createDataset(table.getCatalog(), table.getSchema(), table.getName());
					keys = buildLineage(property, ancestor, newDataset);
				}
				else
				{
					newDataset = new Placeholder(nextId++);
				}
				// A document does not get a window of its own. Its dataset is attached to the
				// current join, and its fields are parsed with the new dataset as ancestor.
				join.getJoin().attach(newDataset, ancestor.getName(), keys);
				final GroupNode subFields = new GroupNode();
				fields.addField(propertyName, subFields);
				parseProperties(model, join, subFields, property, newDataset);
			}
			else
			{
				// leaf property: mapped to a column of a dataset
				final FieldType fieldType = toFieldType(property);
				// physicalName holds the dataset name used as the first part of the field
				// reference.
				String physicalName = resolveFieldName(model, join, ancestor, property);
				String name = getSourceFieldName(property);
				fields.addField(propertyName, new ColumnNode(new FieldReference(physicalName, name), fieldType));
			}
		}
	}

	/**
	 * Creates a dataset from the given name and location and adds it to the list of
	 * created datasets.
	 * 
	 * @param databaseName
	 *            The catalog/database name of the dataset to create.
	 * @param schemaName
	 *            The schema name of the dataset to create.
	 * @param tableName
	 *            The unqualified name of the dataset to create.
	 * @return The new {@link TableDataset}
	 */
	private TableDataset createDataset(final String databaseName, final String schemaName,
			final String tableName)
	{
		// Two tables with the same name in different schemas get distinct dataset names, because
		// each name is made unique against those created so far.
		TableDataset dataset = new TableDataset(TextUtils.makeUnique(tableName, datasetNames), databaseName, schemaName, tableName);
		datasetNames.add(dataset.getName());
		return dataset;
	}

	/**
	 * Searches the JSON object for possible lineage relationships between the two
	 * datasets than can be turned into join conditions.
	 * 
	 * @param element
	 *            The element that could hold a relationship.
	 * @param rootDataset
	 *            The root dataset
	 * @param newDataset
	 *            The other created dataset
	 * @return The list of found keys
	 */
	private List<KeyPair> buildLineage(JsonObject element, final Dataset rootDataset, final Dataset newDataset)
	{
		// Placeholders have no table source key, so no lineage can link them.
		if (rootDataset instanceof Placeholder || newDataset instanceof Placeholder)
			return Collections.emptyList();
		// build a map with the current source lineage. The keys are the source keys of
		// the datasets, and the values the field names
		final SourceKey rootKey = new SourceKey((TableDataset) rootDataset);
		final SourceKey newKey = new SourceKey((TableDataset) newDataset);
		final List<List<KeyPair>> keyStruct = new ArrayList<>();
		for (JsonObject source : JsonContext.getArray(element, "sources"))
		{
			if (source.has("lineageForeignKeys"))
			{
				JsonObject lineage = source.getAsJsonObject("lineageForeignKeys");
				if (lineage.has("lineageReferredField"))
				{
					Map<SourceKey, String> map = new HashMap<>();
					JsonObject field1 = lineage;
					JsonObject field2 = lineage.getAsJsonObject("lineageReferredField");
					for (JsonObject field : Arrays.asList(field1, field2))
						map.put(getSourceKey(field), getSourceFieldName(field));
					// The key pair is (ancestor field, new dataset field), and it is added only
					// when both datasets appear in this lineage.
					if (map.containsKey(rootKey) && map.containsKey(newKey))
						keyStruct.add(Collections.singletonList(new KeyPair(map.get(rootKey), map.get(newKey))));
				}
			}
		}
		// Only the first matching source yields a key pair. Later matches are ignored.
		return keyStruct.stream().findFirst().orElse(Collections.emptyList());
	}

	/**
	 * Gets the first key entry within a node and its children, if not empty.
	 * 
	 * @param element
	 *            The object to parse to find the first key
	 * @return The first key entry, the empty key if none exists
	 */
	private SourceKey getFirstPropertyKey(final JsonObject element)
	{
		// Only document-typed elements yield a key, and only their first property is looked at.
		if (JsonContext.isDocumentType(element))
		{
			// document type
			if (element.has("properties"))
			{
				Iterator<JsonObject> itProps = JsonContext.getArray(element, "properties").iterator();
				if (itProps.hasNext())
					return getSourceKey(itProps.next());
			}
		}
		return SourceKey.EMPTY;
	}

	/**
	 * Gets the source keys from a leaf element.
	 *
	 * @param element
	 *            The field element holding the lineage relationships.
	 * @return The key built from the lineage source of the element
	 */
	private SourceKey getSourceKey(final JsonObject element)
	{
		JsonObject source = findLineageSource(element);
		String name1 = JsonContext.getOptionalString(source, "lineageSourceContainerBusName").orElse(null);
		// Either name is null when its optional entry is absent.
		String name2 = JsonContext.getOptionalString(source, "lineageSrcEntityBusName").orElse(null);
		return new SourceKey(name1, name2);
	}

	/**
	 * Gets the source object that points to the framework source matching the target.
	 * 
	 * @param element
	 *            The element holding the sources
	 * @return The target object, null if none was found.
	 */
	private JsonObject findLineageSource(final JsonObject element)
	{
		if (element.get("sources") == null) return null;
		for (JsonObject source : JsonContext.getArray(element, "sources"))
		{
			// The first source whose GUID belongs to the context's lineage sources wins.
			if (context.lineageSourceGuids.contains(JsonContext.getString(source, "lineageSourceGUID")))
				return source;
		}
		return null;
	}
	/**
	 * Converts an element to a field type.
	 * 
	 * @param element
	 *            The element whose type is converted.
	 * @return The field type
	 */
	private FieldType toFieldType(final JsonObject element)
	{
		final String type = JsonContext.getString(element, "type");
		switch (type)
		{
			case "numeric":
				final String mode = JsonContext.getString(element, "mode");
				switch (mode)
				{
					case "integer32":
						return FieldType.NUMBER_INT;
					case "integer64":
						return FieldType.NUMBER_LONG;
					case "decimal128":
						return FieldType.NUMBER_DECIMAL;
					case "double":
						return FieldType.NUMBER;
				}
				// An unknown numeric mode falls back to a long.
				return FieldType.NUMBER_LONG;
			case "boolean":
				return FieldType.BOOLEAN;
			case "string":
				return FieldType.STRING;
			case "objectId":
				return FieldType.OBJECT_ID;
			case "document":
				return FieldType.DOCUMENT;
			case "array":
				return FieldType.ARRAY;
			case "binary":
				return FieldType.BINARY;
			case "date":
			// Dates and timestamps both map to DATE.
			case "timestamp":
				return FieldType.DATE;
			case "regex":
				return FieldType.REGEX;
			case "symbol":
				return FieldType.SYMBOL;
			case "null":
				return FieldType.NULL;
			case "minKey":
				return FieldType.MIN_KEY;
			case "maxKey":
				return FieldType.MAX_KEY;
			// Unknown types are treated as strings.
			default:
				return FieldType.STRING;
		}
	}

	/**
	 * Gets or resolves the actual dataset name associated with the given element
	 *
	 * @param model
	 *            The partial model being constructed, used to resolve datasets
	 * @param join
	 *            The current join node being parsed
	 * @param ancestor
	 *            The dataset used when no matching dataset is found
	 * @param element
	 *            The field element
	 * @return The resolved name
	 */
	private String resolveFieldName(final Model model, JoinNode join, final Dataset ancestor,
			final JsonObject element)
	{
		final JoinResolver resolver = new JoinResolver(model);
		// resolve the alias based on the mapping of variables to physical names
		final SourceKey sourceKey = getSourceKey(element);
		// The first table dataset reachable from the join that matches the key wins. Placeholders
		// never match.
		final Dataset dataset = resolver.datasetsOf(join.getJoin()).stream()
				.filter(d -> (d instanceof TableDataset) && sourceKey.matches((TableDataset) d))
				.findFirst().orElse(null);
		if (dataset != null) return ((TableDataset) dataset).getName();
		// the dataset doesn't exist
		return ancestor.getName();
	}

	/**
	 * Finds the field name as it is in the lineage source (ie, after renaming it).
	 *
	 * @param element
	 *            The JSON field to process containing the lineage information
	 * @return The name of the field from the renamed table
	 */
	private String getSourceFieldName(final JsonObject element)
	{
		final JsonObject source = findLineageSource(element);
		// Without a matching lineage source, the JSON property name is used as the field name.
		if (source == null) return JsonContext.getString(element, "name");
		return JsonContext.getString(source, "lineageSourceAttrBusName");
	}
}
