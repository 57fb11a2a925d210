/*
 * Holds the parts of a parsed SQL SELECT and turns them into a MongoDB request. Parser setters
 * hand clauses to visitors, which record the FROM collections, filters, group keys, aggregates,
 * hidden fields and select items. setSource must follow the JOIN setters and any clause that adds
 * aggregates, because it appends the joins and adds an empty group key when aggregates exist.
 * buildQuery emits a find for a plain single-collection query and an aggregation pipeline
 * otherwise.
 */
package t3.utils.sqlmongo;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.FieldLookup;
import app.utils.TextUtils;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;

public class QueryModel extends SqlStatement {
	/**
	 * Stays null until setSource runs; building a query reads its size, so setSource must come
	 * first.
	 */
	private List fromTables = null;
	private Document whereFilter = null;
	/**
	 * Null means no grouping, while an empty set means one group over all documents, and
	 * buildQuery treats that empty set as grouping.
	 */
	private Set groupKeys = null;
	private Document havingFilter = null; 
	private List selectItems = null;
	private boolean distinct = false;
	/**
	 * Each item is a Pair of an Expression and an Integer sort direction.
	 */
	private List orderItems = new ArrayList();
	private Set aggregates = new HashSet();
	private boolean hasAggregate = false;
	/**
	 * Fields the query needs but does not select. In a grouped query, those not under a group key
	 * are projected and then dropped by the last projection.
	 */
	private Set hiddenFields = new HashSet();
	private long offset = 0;
	/**
	 * Both start at 0 and are narrowed to int when the query is built.
	 */
	private long limit = 0;
	private boolean countOnly = false;
	private boolean fieldComparison = false;
	private List joinTables = new ArrayList();
	private List joinFilters = new ArrayList();
 
	public QueryModel(String statementText, ParserRuleContext expression) {
		super(statementText, expression);
	}

	/**
	 * Copies the other model's parts by reference, so collections such as orderItems and
	 * aggregates are shared with it. Only the statement text and parse context differ.
	 */
	public QueryModel(QueryModel other, String orderText, ParserRuleContext with) {
		super(orderText, with);
		
		this.fromTables = other.fromTables;
		this.whereFilter = other.whereFilter;
		this.groupKeys = other.groupKeys;
		this.havingFilter = other.havingFilter;
		this.aggregates = other.aggregates;
		this.hasAggregate = other.hasAggregate;
		this.hiddenFields = other.hiddenFields;
		this.selectItems = other.selectItems;
		this.distinct = other.distinct;
		this.orderItems = other.orderItems;
		this.offset = other.offset;
		this.limit = other.limit;
		this.countOnly = other.countOnly;
		this.fieldComparison = other.fieldComparison;
		this.joinTables = other.joinTables;
		this.joinFilters = other.joinFilters;
	}
	
	/**
	 * Each visit method hands one clause to a new visitor bound to this model. Comparisons,
	 * negations and select items are wrapped with Operation.of first.
	 */
	public void visitFilter(ExpressionList expression) {
		new FieldScopeChecker(this).visit(expression);
	}

	public void visitComparison(Expression expression) {
		new WhereClauseBuilder(this).visit(Operation.of(expression));
	}
	
	public void visitNegation(Expression expression) {
		new WhereClauseBuilder(this).visit(Operation.of(expression));
	}
	
	public void visitGrouping(Expression expression) {
		new GroupingVisitor(this).visit(expression);
	}
	
	public void visitFunction(Expression expression) {
		new SelectItemsVisitor(this).visit(Operation.of(expression));
	}
	
	public void visitOrdering(Expression expression) {
		new OrderByVisitor(this).visit(expression);
	}
	
	public void visitAggregate(Expression expression) {
		new AggregateVisitor(this).visit(expression);
	}
	
	//----- set from the parsed clauses (SqlQueryBuilder)

	public void setResultColumns(ExpressionList columns) {
		visitFunction(columns);
	}

	/**
	 * The GROUP BY operation {"$group": [keys], "$having": condition}: sets the group keys, and
	 * the HAVING filter with the aggregates it uses.
	 */
	public void setGroupBy(Expression groupBy) {
		applyGroupBy((Operation) groupBy, false);
	}

	/** The same, built again with conditions in aggregation expression form. */
	public void setGroupByExpression(Expression groupBy) {
		applyGroupBy((Operation) groupBy, true);
	}

	/**
	 * The $group part sets the keys. A $having part is first scanned for aggregates, then built
	 * into the HAVING filter, in aggregation expression form when expressionForm is true.
	 */
	private void applyGroupBy(Operation groupBy, boolean expressionForm) {
		visitGrouping(groupBy.get("$group"));
		Expression having = groupBy.get("$having");
		if (having != null) {
			visitAggregate(having);
			new HavingClauseBuilder(this, expressionForm).visit(Operation.of(having));
		}
	}

	/** A JOIN: its collection, then the WHERE expression written after it, if any. */
	public void setJoinSource(Expression join) {
		// Collections go to joinTables; any other part is a filter that setSource adds to the
		// WHERE.
		for (Expression part : ((ExpressionList) join).getExpressions()) {
			if (part instanceof FromCollection)
				joinTables.add(part);
			else
				joinFilters.add(part);
		}
	}

	/** The ON condition of the last JOIN. */
	public void setJoinConstraint(Expression condition) {
		((FromCollection) joinTables.get(joinTables.size() - 1)).setCondition((Operation) condition);
	}

	/**
	 * The FROM collections, then the WHERE expression, if any. The joins read before are added
	 * after the FROM collections and checked, and the WHERE filter is built last.
	 */
	public void setSource(Expression source) {
		// Example: FROM a, b WHERE x puts a and b in tables and x in filters.
		List tables = new ArrayList();
		List filters = new ArrayList();
		for (Expression part : ((ExpressionList) source).getExpressions()) {
			if (part instanceof FromCollection)
				tables.add(part);
			else
				filters.add(part);
		}
		// Joins come after the FROM collections, so fromTables.get(0) stays the first FROM
		// collection, which buildBaseAggregation uses as the driver.
		tables.addAll(joinTables);
		filters.addAll(joinFilters);
		setFromTables(tables);
		// Aggregates without GROUP BY summarise all documents: one group with an empty key.
		if (groupKeys == null && !aggregates.isEmpty())
			setGroupKeys(new HashSet());
		// Each join's ON condition is checked by its own JoinClause; a non-CROSS join without ON
		// throws here.
		for (Object join : joinTables)
			new JoinClause(this).addJoin((FromCollection) join);
		if (!filters.isEmpty()) {
			// Several filters are combined with $and, while a single filter is used as is.
			Expression where = filters.size() == 1 ? (Expression) filters.get(0)
					: Operation.ofOperator("$and", new ExpressionList(filters));
			visitComparison(where);
		}
	}

	public void setOrderBy(Expression orderBy) {
		visitOrdering(orderBy);
	}

	public void setSkip(long skip) {
		setOffset(skip);
	}

	public void setWhere(Document filter) {
		setWhereFilter(filter);
	}

	/** Set once a clause compares a field with another field. */
	public void setFieldComparison(boolean fieldComparison) {
		this.fieldComparison = fieldComparison;
	}

	public boolean hasFieldComparison() {
		return fieldComparison;
	}

	public void setFromTables(List tables) {
		fromTables = tables;
	}
	
	public void setWhereFilter(Document whereFilter) {
		this.whereFilter = whereFilter;
	}

	public void setGroupKeys(Set keys) {
		groupKeys = keys;
	}
	
	public void setHavingFilter(Document filter) {
		havingFilter = filter;
	}
	
	/**
	 * Adds to the existing set rather than replacing it, and hasAggregate can only be switched on,
	 * never off.
	 */
	public void setAggregates(Set aggregates) {
		aggregates.forEach((Consumer<AggregateFunction>) (agg) -> {
			hasAggregate |= isAliased(agg);
			this.aggregates.add(agg);
		});
	}

	public void addHiddenFields(Set hiddenFields) {
		this.hiddenFields.addAll(hiddenFields);
	}
	
	public void setSelectItems(List columns) {
		selectItems = columns;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
	
	public void setCountOnly(boolean countQuery) {
		this.countOnly = countQuery;
	}
	
	public boolean isCountOnly() {
		return this.countOnly;
	}
	
	public void setOrderItems(List list) {
		orderItems = list;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}
	
	public void setLimit(long limit) {
		this.limit = limit;
	}

	public String getTableName() {
		return getSingleTable().getName();
	}
	
	public String getAlias() {
		return getSingleTable().getAlias();
	}
	
	public List getFromTables() {
		return fromTables;
	}

	public Document getWhereFilter() {
		return whereFilter;
	}

	public Set getGroupKeys() {
		return groupKeys;
	}
	
	public Document getHavingFilter() {
		return havingFilter;
	}
	
	public Set getAggregates() {
		return aggregates;
	}
	
	public Set getHiddenFields() {
		return hiddenFields;
	}
	
	public List getSelectItems() {
		return selectItems;
	}
	
	public List getOrderItems() {
		return orderItems;
	}
	
	public boolean isDistinct() {
		return distinct;
	}
	
	public long getOffset() {
		return offset;
	}
	
	public long getLimit() {
		return limit;
	}
	
	@Override
	public PageRequest buildQuery() {
		// A plain find suffices only for one table with no GROUP BY, DISTINCT, count or AS names
		// (a find's projection renames no field on servers before 4.4); everything else needs a
		// pipeline.
		if (isSingleTable() && groupKeys == null && !distinct && !this.countOnly && !hasAliases()) {
			return buildFindQuery();
		} else {
			return buildAggregation();
		}
	}
	
	//----- FindQuery
	
	private FindQuery buildFindQuery() {
		// A null projection, when no plain field is selected, means no projection and no
		// auto-close.
		Document projection = buildProjection();
		FindQuery query = FindQuery.forCollection(null, getTableName())
				.select(this.whereFilter, projection)
				.sort(getSortDoc())
				.skip(Long.valueOf(this.offset).intValue())
				.limit(Long.valueOf(this.limit).intValue());
		query.setDescription("SQL Query (as find query)");
		applyAutoClose(query, projection);
		return query;
	}
	
	//----- Projection
	
	private Document buildProjection() {
		Document doc = new Document();
		Boolean[] hasId = {false};
		// Only Identifier items are projected. For example, SELECT a AS b gives {"b": "$a", "_id":
		// 0}.
		selectItems.stream().filter(i -> i instanceof Identifier).forEach(i -> {
			String name = resultName((Identifier)i);
			String value = "$"+((Identifier)i).getName();
			// _id counts as kept when selected directly or through a subfield such as _id.x.
			// Otherwise it is excluded explicitly, since MongoDB returns _id unless told not to.
			hasId[0] |= name.equals("_id") || name.startsWith("_id.");
			doc.append(name, value);
		});
		if (!doc.isEmpty() && !hasId[0]) {
			doc.append("_id", 0);
		}
		return doc.isEmpty() ? null : doc;
	}
	
	private void applyProjection(AggregateQuery stages) {
		Document projection = buildProjection();
		stages.addProjectStage(projection);
		applyAutoClose(stages, projection);
	}
	
	/**
	 * Auto-close is turned on only when the projection excludes _id with a numeric 0.
	 */
	private void applyAutoClose(PageRequest query, Document projection) {
		if (projection == null)
			return;
		Object id = projection.get("_id");
		if (id instanceof Number && ((Number) id).longValue() == 0)
			query.setAutoClose(true);
	}
	
	//----- AggregateQuery
	
	private AggregateQuery buildAggregation() {
		AggregateQuery stages = buildBaseAggregation();
		
		//we always set high memory limit
		AggregationOptions options = stages.getOptions();
		// Rebuilds the options with allowDiskUse on, copying batch size, validation bypass,
		// collation and max time from the current ones.
		stages.setOptions(AggregationOptions.builder()
				.allowDiskUse(true)
				.batchSize(options.getBatchSize())
				.bypassDocumentValidation(options.getBypassDocumentValidation())
				.collation(options.getCollation())
				.maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
				.build());

		stages.addMatchStage(whereFilter);
		// Grouping handles its own projection, sort and DISTINCT. DISTINCT alone projects, then
		// deduplicates. Otherwise the sort runs before the projection, so it can still use the
		// original column names that buildSort(false) returns.
		if (groupKeys != null) {
			addGroupStage(stages);
		} else if (distinct) {
			applyProjection(stages);
			addDistinctStages(stages);
		} else {
			stages.addSortStage(getSortDoc());
			applyProjection(stages);
		}
		
		stages.setDescription("SQL Query (as aggregation query)");
		return stages
				.addSkipStage(Long.valueOf(offset).intValue())
				.addLimitStage(Long.valueOf(limit).intValue());
	}
	
	private AggregateQuery buildBaseAggregation() {
		if (isSingleTable())
			return AggregateQuery.create(null, getTableName());
		
		FromCollection driver = (FromCollection) fromTables.get(0);
		assert driver.getJoinType() == JoinType.CROSS; 
		
		AggregateQuery query = AggregateQuery.create(null, driver.getName());
		// Puts each driver document under its document key with _id removed, so each collection's
		// fields sit under their own key; with key k, {a: 1} becomes {k: {a: 1}}.
		query.putStage("wrap driver table", "$project"
				, FieldLookup.of( "_id", 0 
						, driver.getDocumentKey(), "$$ROOT"));
		
		fromTables.stream().skip(1).forEach((Consumer<FromCollection>) join -> {
			// preserve stays true for CROSS and INNER and becomes false for LEFT. The unwind
			// passes its negation as preserveNullAndEmptyArrays, so only LEFT keeps documents that
			// have no match.
			boolean preserve = true;
			
			switch (join.getJoinType()) {
				case CROSS:
					//Cross join is handled as a lookup leading to array with all
					//documents in the collection, since foreign field does not
					//exist in the documents
					query.putStage(String.format("%s (lookup)", join.toString())
						, "$lookup", FieldLookup.of( "localField", driver.qualify("non_existing_field")
								, "from"		, join.getName()
								, "foreignField", "non_existing_field"
								, "as"			, join.getDocumentKey()));
					break;
				case LEFT:
					// There is no break here, so LEFT falls through into the INNER lookup with
					// preserve false.
					preserve = false;
				case INNER:
					// The pair's first element is the foreign column and its second the local one.
					// localField takes the full name, while foreignField takes only the field name
					// inside the joined collection.
					Pair pair = join.getJoinFields();
					Identifier foreignColumn = (Identifier) pair.getFirst();
					Identifier localColumn = (Identifier) pair.getSecond();
					
					query.putStage(String.format("%s (lookup)", join.toString())
						, "$lookup", FieldLookup.of( "localField", localColumn.getName()
									, "from"		, join.getName()
									, "foreignField", foreignColumn.getFieldName()
									, "as"			, join.getDocumentKey()));
					break;
			}
			query.putStage(String.format("%s (unwind)", join.toString()), "$unwind"
					, FieldLookup.of("path", "$"+join.getDocumentKey()
							, "preserveNullAndEmptyArrays", !preserve));
		});
		
		return query;
	}
	
	//----- GroupModel
	
	@SuppressWarnings("serial")
	private void addGroupStage(AggregateQuery stages) {
		// The group _id maps escaped key names to field paths. An empty key set gives _id {},
		// which makes one group over all documents.
		Document group = new Document();
		Document groupId = new Document();
		
		group.append("_id", groupId);
		groupKeys.stream().forEach((Consumer<Identifier>) k -> {
			groupId.append(columnName(k), "$"+k.getName());
		});
		
		// Works on copies, so the removals below leave the model's own sets unchanged.
		Set aggregates = new HashSet(this.aggregates);
		Set hiddenFields = new HashSet(this.hiddenFields);
		
		// A hidden field under a group key is already carried by that key and needs no projection
		// of its own.
		hiddenFields.removeIf((Predicate<Identifier>) f -> groupKeys.stream()
				.anyMatch((Predicate<Identifier>) k -> k.isParentOf(f)));
		
		// Selected identifiers stop being hidden, and selected aggregates get their accumulator
		// here. What stays in aggregates is only the aggregates not in the select list, such as
		// those from HAVING.
		selectItems.stream().forEach((i) -> {
			if (i instanceof Identifier)
				hiddenFields.remove((Identifier)i);
			else if (i instanceof AggregateFunction) {
				AggregateFunction agg = (AggregateFunction)i;
				group.append(aggregateName(agg), agg.toDocument());
				aggregates.remove(agg);
			}
		});
		aggregates.forEach((Consumer<AggregateFunction>) (a) -> {
			group.append(aggregateName(a), a.toDocument());
		});
		stages.putStage("group", "$group", group);
		
		//we use aliasing, if there are any unselected identifier or aggregate 
		//functions (hidden or unselected), an aliased aggregate function or a field with an AS name
		boolean aliasing = !hiddenFields.isEmpty() || !aggregates.isEmpty() || hasAggregate || hasAliases();

		//project identifiers and aggregates
		Document project = new Document(); 
		Boolean[] hasId = {false};
		BiConsumer consumer = (BiConsumer<String, String>) (c, v)-> {
			project.append(c, v);
			hasId[0] |= c.equals("_id") || c.startsWith("_id.");
		};
		for (Expression expr : (List<Expression>) selectItems) {
			if (expr instanceof Identifier) {
				Identifier k = (Identifier)expr;
				// Group key values come back inside _id, so a key column is read from
				// "$_id.<escaped name>".
				consumer.accept( k.getName()
						, "$_id."+columnName(k));
			} else if (expr instanceof AggregateFunction) {
				AggregateFunction a = (AggregateFunction)expr;
				// With aliasing, selected aggregates sit under their description until the last
				// projection renames them; without aliasing, they keep the escaped name.
				consumer.accept( aliasing ? a.describe() : aggregateName(a)
						, "$"+aggregateName(a));
			}
		}
		// Unselected aggregates are projected under their description, which is the name
		// buildSort(false) uses.
		aggregates.forEach((Consumer<AggregateFunction>) (a) -> {
			consumer.accept( a.describe()
							, "$"+aggregateName(a));
		});
		hiddenFields.forEach((Consumer<Identifier>) (k) -> {
			consumer.accept( k.getName()
					, "$_id."+columnName(k));
		});
		
		// _id is dropped unless a projected name is _id or starts with "_id.", and the query is
		// then set to auto-close.
		if (!hasId[0]) {
			project.append("_id", 0);
			stages.setAutoClose(true);
		}
		stages.addProjectStage(project);
		
		// HAVING runs after the projection, on the names that the projection produced.
		if (havingFilter != null)
			stages.putStage("having", "$match", havingFilter);

		// With DISTINCT, sorting is left to addDistinctStages, which sorts after deduplicating.
		if (!distinct)
			stages.addSortStage(getSortDoc());
		
		// Keeps only the selected, non-hidden items under their final names: identifiers under
		// their AS name, and aggregates under their escaped alias or description.
		if (aliasing) {
			Document latestProject = new Document();
			if (!hasId[0])
				latestProject.append("_id", 0);
			
			selectItems.stream()
				.filter((i) -> 
						   !aggregates.contains(i) 
						&& !hiddenFields.contains(i))
				.forEach((expr) -> {
					if(expr instanceof Identifier) {
						Identifier k = (Identifier)expr;
						latestProject.append(resultName(k), "$"+k.getName());
					} else if (expr instanceof AggregateFunction) {
						AggregateFunction a = (AggregateFunction)expr;
						latestProject.append(aggregateName(a), "$"+a.describe());
					}
				});
			stages.putStage("alias/hide aggregates/identifiers", "$project", latestProject);
		}
		
		if (distinct)
			addDistinctStages(stages);
	}
		
	private static String columnName(Identifier k) {
		return TextUtils.escapeFieldName(k.getName());
	}

	/**
	 * Uses the aggregate's AS name if it has one, else its description, escaped either way.
	 */
	private static String aggregateName(AggregateFunction a) {
		return TextUtils.escapeFieldName(a.getAlias() != null ? a.getAlias() : a.describe());
	}

	private boolean hasAliases() {
		return selectItems.stream().anyMatch(i -> ((Expression) i).getAlias() != null);
	}

	/** The name a selected field comes back under: its AS name, else its own. */
	private static String resultName(Identifier k) {
		return k.getAlias() != null ? k.getAlias() : k.getName();
	}

	/**
	 * Aliased means the aggregate has an AS name or escaping changed the description.
	 */
	private static boolean isAliased(AggregateFunction a) {
		// Example: an aggregate with no AS name, whose description escapes to itself, is not
		// aliased.
		return !a.describe().equals(aggregateName(a));
	}
	
	//----- FROM/JOIN
	
	private FromCollection getSingleTable() {
		if (fromTables.size() != 1)
			throw new IllegalArgumentException("SQL query references more than one collection");
		else
			return (FromCollection) fromTables.get(0);
	}
	
	/**
	 * With a single collection every name belongs to it. With joins, a name must start with some
	 * collection's document key and a dot, such as "k.a" for key k.
	 */
	public boolean referencesTable(String name) {
		if (isSingleTable())
			return true;
		
		for (FromCollection table : (List<FromCollection>) fromTables)
			if(name.startsWith(String.format("%s.", table.getDocumentKey())))
				return true;

		return false;
	}
	
	private boolean isSingleTable() {
		return fromTables.size() == 1;
	}
	
	//----- Distinct
	
	private void addDistinctStages(AggregateQuery query) {
		// Collects all rows into one set with $addToSet, then unwinds and re-roots them, so
		// identical rows collapse into one. Empty input yields no rows.
		query.putStage("distinct (group)", "$group", new Document("_id", null)
				.append("distinct", new Document("$addToSet", "$$ROOT")));
		query.putStage("distinct (unwind)", "$unwind", new Document("path", "$distinct")
				.append("preserveNullAndEmptyArrays", false));
		query.putStage("distinct (replaceRoot)", "$replaceRoot"
				, new Document("newRoot", "$distinct"));
		// The rows already carry the names they come back under (AS names, escaped aggregate
		// names), so the sort must use those.
		query.addSortStage(getSortDocReversed());
	}
	
	//----- Sort
	
	public Document getSortDoc() {
		return buildSort(false);
	}
	
	public Document getSortDocReversed() {
		return buildSort(true);
	}
	
	/**
	 * true picks the names the rows come back under (escaped aggregate names, AS names), false
	 * those before the last projection (aggregate descriptions, the columns that AS names name).
	 * Without ORDER BY there is no sort document.
	 */
	public Document buildSort(boolean aliasing) {
		if (!hasOrder())
			return null;
		
		Document  sort = new Document();
		// Keys follow the ORDER BY order. A repeated column keeps its first position but takes the
		// last direction.
		orderItems.forEach((Consumer<Pair>) (item) -> {
			Expression expr = (Expression)item.getFirst();
			Integer dir = (Integer)item.getSecond();
			
			String column = null;
			if (expr instanceof AggregateFunction) {
				AggregateFunction agg = (AggregateFunction)expr;
				column = aliasing ? aggregateName(agg) : agg.describe();
			} else if(expr instanceof Identifier) {
				String name = ((Identifier)expr).getName();
				// Before the last projection an AS name stands for the column it names.
				Object selected = aliasing ? null : selectItems.stream()
						.filter(i -> name.equals(((Expression) i).getAlias())).findFirst().orElse(null);
				column = selected instanceof AggregateFunction ? ((AggregateFunction) selected).describe()
						: selected instanceof Identifier ? ((Identifier) selected).getName() : name;
			}
			
			sort.put(column, dir);
		});
		
		return sort;
	}
	
	
	public boolean hasOrder() {
		return !orderItems.isEmpty();
	}
	
}
