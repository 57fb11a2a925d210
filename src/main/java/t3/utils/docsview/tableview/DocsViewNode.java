/*
 * Builds one level of a document table view: a source (a document container, an array or an object
 * field), its rows, its columns sorted by the settings, and a cursor. Navigation methods create
 * child nodes that point to their parent and carry a replay function that can rebuild that step on
 * a different parent. rebaseOnto replays an old chain onto a freshly built root, which lets
 * refresh rebuild after the data changes while keeping sort settings and cursor position. The
 * constructor installs the columns, sorts, and indexes the rows by field. setCursor writes the
 * cursor back into the settings, so a later rebuild through withNode starts from the same
 * selection.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocumentSelection;
import app.utils.docsview.ViewLevel;
import app.utils.docsview.ViewLevelPath;
import app.utils.document.ArrayField;
import app.utils.document.DocumentContainer;
import app.utils.document.DocumentField;
import app.utils.document.DocumentModel;
import app.utils.document.Document2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.eval.EvalContext;
import app.utils.gui.TextSegment;

public final class DocsViewNode {
	/**
	 * Rows keyed by their field, in the RowCollection's unsorted row order. rowFor uses it to map
	 * a field back to its row.
	 */
	private final ImmutableMap<DocumentField, CellContext> childrenByKey;
	/**
	 * Filled from the RowCollection's sorted output after the sort. The cursor's column index is
	 * an index into this list.
	 */
	private final ImmutableList<ColumnDefinition> children;
	/**
	 * Holds the original rows, which withNode rebuilds from, and the live cursor and sort state.
	 */
	private final RowCollection columns;
	private final Object source;
	private final Optional<DocsViewNode> parent;
	private final ViewLevel columnDef;
	private final FieldType fieldType;
	private final String label;
	private final boolean expandable;
	private final FieldType elementType;
	/**
	 * Applied to a rebuilt parent to recreate this level. It is null exactly for roots, as the
	 * constructor enforces.
	 */
	private final Function<DocsViewNode, DocsViewNode> replayAction;
	private final ViewLevelPath fieldPath;
	private final TableViewSettings node;
	/**
	 * Shared by rowFor's value comparisons.
	 */
	private final EvalContext valueContext = new EvalContext();

	private DocsViewNode(
		TableViewSettings state,
		Object source,
		DocsViewNode parent,
		Collection<? extends CellContext> rows,
		ViewLevel column,
		FieldType value,
		String name,
		boolean expandable,
		FieldType elementType,
		Function<DocsViewNode, DocsViewNode> replayAction
	) {
		// rebaseOnto depends on every non-root level having a way to be replayed.
		if ((parent == null) != (replayAction == null)) {
			throw new IllegalArgumentException("A replay action can be not null exactly iff the parent is not null.");
		}
		this.node = state;
		this.source = source;
		this.parent = Optional.ofNullable(parent);
		this.columnDef = column;
		this.fieldType = value;
		this.label = name;
		this.expandable = expandable;
		this.elementType = elementType;
		this.replayAction = replayAction;

		// A level with no column definition that keeps its parent's source (for example an element
		// view) inherits the parent's path. A new source starts at the root path. A column level
		// needs a parent, because it extends the parent's path by the level's name and type.
		if (getColumnDef() == null) {
			DocsViewNode parent1 = parent;

			if (parent1 != null && parent1.source == getSource()) {
				this.fieldPath = parent1.getFieldPath();
			} else {
				this.fieldPath = ViewLevelPath.rootPath();
			}
		} else {
			fieldPath = ViewLevelPath.childOfType(
				parent.getFieldPath(),
				getColumnDef().getName(),
				getColumnDef().getType().orElse(null)
			);
		}

		Preconditions.checkNotNull(getSource());
		Preconditions.checkNotNull(getNode().getSortColumn());
		Preconditions.checkNotNull(getNode().getSortOrder());

		// The field children is still null here, so defaultCursor can only fall back to column 1
		// or 2 when the settings hold no selection.
		RowCollection columns = new RowCollection(
			this,
			rows,
			getNode().getSelection().orElse(defaultCursor())
		);

		// Columns must exist before RowSorter can order the rows by the sort text.
		ColumnFactory.install(columns);
		RowSorter.apply(columns, state.getSortText());
		this.children = ImmutableList.copyOf(columns.getSortedRows());
		// A duplicate field among the rows makes keyedCollector throw.
		this.childrenByKey = ImmutableMap.copyOf(columns
			.getRows()
			.stream()
			.collect(keyedCollector())
		);

		this.columns = columns;
	}

	/**
	 * The merge function throws IllegalStateException with the first row when two rows share a
	 * field. LinkedHashMap keeps the rows' order.
	 */
	private static Collector<CellContext, ?, LinkedHashMap<DocumentField, CellContext>> keyedCollector() {
		return Collectors.toMap(
			z -> z.getField(),
			(z) -> z,
			(z, z1) -> {
				throw new IllegalStateException(String.format("Duplicate key %s", z));
			},
			LinkedHashMap::new
		);
	}

	/**
	 * Prefers the array that the column resolves from the first given row. If there are no rows or
	 * nothing resolves, it falls back to this node's own source. That fallback only applies when
	 * the source is an ArrayField and the element type is not ARRAY. Otherwise it returns null.
	 */
	public ArrayField findArray(ColumnDefinition rdc, List<CellContext> expanded) {
		CellContext zero = expanded.stream().findFirst().orElse(null);
		if (zero != null) {
			ArrayField a1 = Optional
				.ofNullable(rdc)
				.flatMap(z -> z.findDocument(zero))
				.orElse(null);
			if (a1 != null) {
				return a1;
			}
		}
		// True when the element type is absent or is anything other than ARRAY.
		if (getElementType().map(z -> z != FieldType.ARRAY).orElse(true)) {
			Object value = getValue();
			if (value instanceof ArrayField) {
				return (ArrayField) value;
			}
		}
		return null;
	}

	/**
	 * An empty or NULL-typed cell matches only if the selection flags accept empties and the
	 * column has a dominant type; "" is then evaluated against that type. A filled cell needs the
	 * flags to accept values, and then its name is evaluated with its type.
	 */
	public boolean matchesRow(ColumnDefinition rdc, CellContext row) {
		if (row == null) {
			return false;
		}
		DocumentField field = rdc.findField(row).orElse(null);
		DocumentSelection match = resolveMatch(rdc, Lists.newArrayList(row));
		EvalContext evaluator = new EvalContext();
		if (field == null || field.getFieldType() == FieldType.NULL) {
			FieldType t = rdc.getDominantType();
			if (!match.matchesEmpty()) {
				return false;
			} else if (t == null) {
				return false;
			} else {
				return evaluator.matches("", t);
			}
		} else {
			if (!match.matchesValue()) {
				return false;
			} else {
				return evaluator.matches(field.getName(), field.getFieldType());
			}
		}
	}

	/**
	 * A new ViewFlagsFactory is built per call. It gets the settings' state and the array that
	 * findArray picks for the same rows.
	 */
	public DocumentSelection resolveMatch(ColumnDefinition rdc, List<CellContext> next) {
		ViewFlagsFactory previousMatch = new ViewFlagsFactory();
		return previousMatch.buildFlags(
			this,
			rdc,
			next,
			getNode().getState(),
			findArray(rdc, next)
		);
	}

	@Override
	public String toString() {
		// Shows the breadcrumb path together with the root's source, even when called on a nested
		// node.
		StringBuilder bld = new StringBuilder();
		bld.append("T3DataSource{path=");
		bld.append(getPathString());
		bld.append(", source=");
		bld.append(getRoot().getSource());
		bld.append("}");
		return bld.toString();
	}

	/**
	 * Walks up from the field until it reaches this node's source (by reference) or runs out of
	 * parents. Afterwards last is the ancestor just below the source. For parents c→b→a with a as
	 * the source, last is b and current is a, and the lookup tries b first, then a.
	 */
	public CellContext rowFor(DocumentField field) {
		if (field == null) {
			return null;
		}
		DocumentField current = field;
		DocumentField last = null;
		while (current != null && current != source) {
			last = current;
			current = current.getParent();
		}
		CellContext result = childrenByKey.getOrDefault(last, childrenByKey.getOrDefault(current, null));
		if (result != null) {
			return result;
		}
		// A field with no parent falls back to comparing evaluated values, so an equal field from
		// another instance of the document still finds its row.
		if (field.getParent() == null) {
			//	A top-level field: find the row whose field evaluates to the same value
			return childrenByKey
				.values()
				.stream()
				.filter(p -> Objects.equals(p.getField().evaluate(valueContext), field.evaluate(valueContext)))
				.findFirst()
				.orElse(null);
		} else {
			return null;
		}
	}

	public DocsViewNode getRoot() {
		DocsViewNode result = this;
		DocsViewNode current = this;
		while (current != null) {
			result = current;
			current = current.getParent().orElse(null);
		}
		return result;
	}

	public Object getValue() {
		return source;
	}

	/**
	 * Matches by equality with the sort text in the settings, not by the sort column.
	 */
	public Optional<ColumnDefinition> findNamedColumn() {
		return children.stream().filter(z -> Objects.equals(z.getName(), getNode().getSortText()))
			.findFirst();
	}

	/**
	 * The column the rows are sorted by; empty in natural order.
	 */
	public Optional<ColumnDefinition> getSortedColumn() {
		return getNode().getSortOrder() == SortOrder.Natural ? Optional.empty() : findNamedColumn();
	}

	/**
	 * Reads the live state held by the RowCollection, not the copy stored in the settings.
	 */
	public DataSourceSelection getCursor() {
		return columns.sortedState();
	}

	public boolean hasParent() {
		return getParent().isPresent();
	}

	public boolean isContainer(DocumentField field) {
		if (field == null) {
			return false;
		}
		switch (field.getFieldType()) {
			case ARRAY:
			case OBJECT:
				return true;
			default:
				return false;
		}
	}

	/**
	 * The cursor is rebased into the sort state and written back to the settings, so a rebuild
	 * through withNode restores it.
	 */
	public void setCursor(DataSourceSelection cur) {
		Preconditions.checkNotNull(cur);
		columns.rebaseSort(cur);

		getNode().setSelection(columns.getSortState());
	}

	public DocsViewNode withColumnType(ColumnDefinition column, FieldType selectedType) {
		return withColumnTypeOf(this, column, selectedType);
	}

	@Deprecated
	DocsViewNode withPath(ViewLevelPath path) {
		return withFieldPath(this, path);
	}

	/**
	 * The column is chosen by object identity with the field's cell in the target row. When no
	 * column holds the field, withRow returns this node unchanged.
	 */
	public DocsViewNode navigateTo(DocumentField field) {
		CellContext target = rowFor(field);

		return withRow(
			this,
			target,
			getChildren()
				.stream()
				.filter(i -> i.findField(target).orElse(null) == field)
				.findFirst()
				.orElse(null)
		);
	}

	public Optional<DocsViewNode> getParent() {
		return parent;
	}

	public ImmutableCollection<ColumnDefinition> getChildren() {
		return children;
	}

	public ImmutableCollection<CellContext> getChildrenByKey() {
		return childrenByKey.values();
	}

	public Optional<ColumnDefinition> findColumn(String name) {
		return children
			.stream()
			.filter(z -> z.getName().equals(name))
			.findFirst();
	}

	public Object getSource() {
		return source;
	}

	public ViewLevel getColumnDef() {
		return columnDef;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public String getLabel() {
		return label;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public Optional<FieldType> getElementType() {
		return Optional.ofNullable(elementType);
	}

	public Function<DocsViewNode, DocsViewNode> getReplayAction() {
		return replayAction;
	}

	/**
	 * Rebuilds with the same settings object, so the copy and the original share it.
	 */
	public DocsViewNode copy() {
		return withNode(node);
	}

	/**
	 * Rebuilds from the original rows, so sorting is applied again from scratch. The cursor column
	 * is then carried over by syncCursor.
	 */
	public DocsViewNode withNode(TableViewSettings newState) {
		DocsViewNode result = new DocsViewNode(
			newState,
			source,
			parent.orElse(null),
			columns.getOriginalRows(),
			columnDef,
			fieldType,
			label,
			expandable,
			elementType,
			replayAction
		);
		syncCursor(result);
		return result;
	}

	/**
	 * Finds, in nxt, the column with the same sort column and base path as the current one. If
	 * there is none, it keeps the same index, and the result is clamped to nxt's last column.
	 * Example: with the cursor on column 3 and no match, and nxt having 3 columns, the cursor goes
	 * to min(2, 3) = 2. Exceptions are swallowed, and a negative cursor column is left as is.
	 */
	public void syncCursor(DocsViewNode nxt) {
		try {
			int cix = getCursor().getColumnIndex();
			if (cix >= 0) {
				ColumnDefinition c1 = children.get(cix);
				int cix0 = cix;
				if (c1 != null) {
					int cix1 = Iterables.indexOf(nxt.children, z -> z.getSortColumn().equals(c1.getSortColumn()) && z.getBasePath()
						.equals(c1.getBasePath()));
					if (cix1 < 0) {
						cix1 = cix;
					}
					cix0 = Math.min(nxt.children.size() - 1, cix1);
				}
				nxt.setCursor(nxt
					.getCursor()
					.withColumnIndex(cix0));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Drops the part of the column's base path that this node's own path already covers, then sets
	 * the chosen type on the rest. The column must be an AbstractColumn.
	 */
	public static DocsViewNode withColumnTypeOf(DocsViewNode context, ColumnDefinition column, FieldType selectedType) {
		return withFieldPath(
			context,
			ViewLevelPath
				.suffixFrom(((AbstractColumn) column).basePath, context.getFieldPath().size())
				.withType(selectedType)
		);
	}

	/**
	 * Every crumb is followed by ">", and a null crumb text is printed as "null". For crumbs
	 * "docs" and "a" the result is "docs>a>".
	 */
	public String getPathString() {
		StringBuilder bld = new StringBuilder();
		for (TextSegment crumb : getBreadcrumbs()) {
			if (crumb.getText() != null) {
				bld.append(crumb.getText());
			} else {
				bld.append("null");
			}
			bld.append(">");
		}
		return bld.toString();
	}

	/**
	 * A hidden column, when no level holds an "_id" column, gets its first level replaced by an id
	 * label: "_id" at the root, a placeholder deeper down. Otherwise depth counts the chain levels
	 * that share this source, and the first depth-1 levels are skipped because the node
	 * breadcrumbs already show them. For example, depth 2 starts at index 1.
	 */
	public List<TextSegment> getBreadcrumbsFor(ColumnDefinition column) {
		List<TextSegment> crumbs = new ArrayList<>();
		if (column != null) {
			int depth = 0;
			List<ViewLevel> levels;
			if (column.isHidden() && !hasIdColumn()) {
				crumbs.addAll(getBreadcrumbs());
				levels = column.getBasePath().getElements();
				ViewLevel idLevel = new ViewLevel(getRoot() == this ? "_id" : "{DocumentContainer id}", null);
				if (levels.isEmpty()) {
					levels.add(idLevel);
				} else {
					levels.set(0, idLevel);
				}
			} else {
				// Count the nodes that still share this node's source
				for (DocsViewNode nd = this; nd != null && nd.source == source; nd = nd.getParent().orElse(null)) {
					depth++;
				}
				crumbs.addAll(getBreadcrumbs());
				levels = column.getBasePath().getElements();
			}
			AtomicBoolean isFirst = new AtomicBoolean(true);
			for (int ix = Math.max(0, depth - 1); ix < levels.size(); ix++) {
				ViewLevel level = levels.get(ix);
				crumbs.add(new FieldColumnLabel(this, level));
				isFirst.set(false);
			}
		} else {
			crumbs.addAll(getBreadcrumbs());
		}
		return crumbs;
	}

	/**
	 * Inserting at index 0 while walking up puts the root first. Every crumb receives this node
	 * along with its own level.
	 */
	public List<TextSegment> getBreadcrumbs() {
		List<TextSegment> crumbs = new ArrayList<>();
		for (DocsViewNode nd = this; nd != null; nd = nd.getParent().orElse(null)) {
			crumbs.add(0, new ResultNode(this, nd));
		}
		return crumbs;
	}

	/**
	 * Returns base unchanged when the path is empty and keeps the effective type. Every new level
	 * reuses base's source and rows, with default sort and no hidden ids.
	 */
	private static DocsViewNode withFieldPath(
		DocsViewNode base,
		ViewLevelPath path
	) {
		DocsViewNode current = base;
		if (path.isEmpty() && path.effectiveType() == base.getFieldPath().effectiveType()) {
			return base;
		}

		// Creates one level per path element, each a child of the previous one. Each level's
		// replay applies only its own element, so rebaseOnto can rebuild the chain step by step.
		if (path.hasParent()) {
			AtomicReference<DocsViewNode> res = new AtomicReference<>(current);
			path.getElements()
				.forEach(z -> {
					Function<DocsViewNode, DocsViewNode> levelReplay = ddc -> withFieldPath(
						ddc,
						ViewLevelPath.childOfType(
							ViewLevelPath.rootPath(),
							z.getName(),
							z.getType().orElse(null)
						)
					);

					DocsViewNode next = new DocsViewNode(
						res.get().node.withDefaultSort().withNoHiddenIds(),
						current.source,
						res.get(),
						base.getChildrenByKey(),
						z,
						z.getType().orElse(null),
						z.getName(),
						false,
						null,
						levelReplay
					);
					next.setCursor(next.computeCursor());
					res.set(next);
				});
			return res.get();
		} else {
			Function<DocsViewNode, DocsViewNode> pathReplay = ddc -> withFieldPath(ddc, path);

			// A bare type switch to ARRAY or OBJECT opens an element view on the same rows. Any
			// other type leaves the node as it is.
			switch (path.getRootType()) {
				case ARRAY:
				case OBJECT:
					DocsViewNode nested = new DocsViewNode(
						current.node.withDefaultSort().withNoHiddenIds(),
						current.source,
						current,
						base.getChildrenByKey(),
						null,
						path.getRootType(),
						path.getRootType() == FieldType.OBJECT ? "element objects (\"$\")" : "element arrays (\"$\")",
						false,
						path.getRootType(),
						pathReplay
					);
					nested.setCursor(nested.computeCursor());
					return nested;
				default:
					return current;
			}
		}
	}

	/**
	 * A child keeps its parent's row indices, so the same rows stay selected after moving one
	 * level deeper.
	 */
	private DataSourceSelection computeCursor() {
		DataSourceSelection cursor;
		if (!getParent().isPresent()) {
			cursor = defaultCursor();
		} else {
			cursor = defaultCursor().withRowIndices(getParent().get().getCursor().getRowIndices());
		}
		return cursor;
	}

	/**
	 * Starts from column 2 for an array source when empty values are not hidden, and column 1
	 * otherwise. Once the children exist, the first visible data column wins. The row always
	 * starts at 0.
	 */
	private DataSourceSelection defaultCursor() {
		int col = isArrayElement() && !getNode().isHideEmpty() ? 2 : 1;
		if (children != null) {
			col = children
				.stream()
				.filter(z -> z.getSortColumn().isDataColumn() && !z.isHidden())
				.findFirst()
				.map(z -> children.indexOf(z))
				.orElse(col)
			;
		}
		if (isArrayElement()) {
			return new DataSourceSelection(Lists.newArrayList(0), col);
		} else {
			return new DataSourceSelection(Lists.newArrayList(0), col);
		}
	}

	public boolean isArrayElement() {
		return source instanceof ArrayField;
	}

	/**
	 * True as soon as any level in the chain has a source that is not a DocumentContainer.
	 */
	public boolean isWithinDocument() {
		DocsViewNode r = this;
		while (r != null) {
			if (!(r.source instanceof DocumentContainer)) {
				return true;
			}
			r = r.getParent().orElse(null);
		}
		return false;
	}

	/**
	 * First moves base to the field's path: after the first element for an array source, after
	 * base's own path length otherwise. Indexed rows are then followed by index. Other rows are
	 * followed by value only if exactly one row evaluates equal to the field; otherwise the field
	 * object itself is followed.
	 */
	public static DocsViewNode withRow(DocsViewNode base, CellContext row, ColumnDefinition column) {
		DocumentField field = column == null ? null : column.findField(row).orElse(null);
		if (field == null) {
			return base;
		} else {
			ViewLevelPath desc = column.getBasePath();
			Optional<ViewLevelPath> fieldPath = findPath(base.source, field);
			if (fieldPath.isPresent()) {
				ViewLevelPath fieldPath1 = fieldPath.get();
				ViewLevelPath suffix = base.isArrayElement() ? ViewLevelPath.suffixFrom(fieldPath1, 1) : ViewLevelPath.suffixFrom(fieldPath1, base
					.getFieldPath()
					.size());
				DocsViewNode base1 = base;
				base = withFieldPath(
					base,
					suffix
				);
			}
			if (row instanceof IndexedRow) {
				return withIndex(base, ((IndexedRow) row).getIndex(), desc);
			} else {
				Object value = field.evaluate(new EvalContext());
				AtomicInteger matchData = new AtomicInteger();
				// The stream is only a way to count: matchData ends up holding the number of rows
				// whose value equals the field's value. For example, value 7 in two rows gives a
				// count of 2, which falls through to withNodeReplay.
				base.getChildrenByKey()
					.parallelStream()
					.map(p -> {
						Object li = p
							.getField()
							.evaluate(new EvalContext());
						if (null != li && null != value && li.equals(value)) {
							matchData.incrementAndGet();
						}
						return matchData;
					})
					.collect(Collectors.toSet())
				;
				if (null != value && matchData.intValue() == 1) {
					return withValue(base, value, desc);
				} else {
					return withNodeReplay(base, field);
				}
			}
		}
	}

	/**
	 * The replay looks the row up again by value, so it still finds the row in a rebuilt,
	 * reordered node.
	 */
	private static DocsViewNode withValue(
		DocsViewNode base,
		Object value,
		ViewLevelPath fpath
	) {
		Function<DocsViewNode, DocsViewNode> replayAction = $0 -> withValue($0, value, fpath);

		return applyNode(
			base,
			base
				.getChildrenByKey()
				.parallelStream()
				.filter(z -> Objects.equals(z.getField().evaluate(new EvalContext()), value))
				.findFirst()
				.map(z -> findCell(base, z, fpath))
				.orElse(null),
			replayAction
		);
	}

	private static DocsViewNode withNodeReplay(DocsViewNode base, DocumentField field) {
		return applyNode(base, field, $0 -> withNodeReplay($0, field));
	}

	/**
	 * The replay selects by element index, so it follows a position in the array and not a
	 * particular value.
	 */
	private static DocsViewNode withIndex(DocsViewNode base, int row, ViewLevelPath fpath) {
		Function<DocsViewNode, DocsViewNode> replayAction = $0 -> withIndex($0, row, fpath);
		return applyNode(base, base
			.getChildrenByKey()
			.parallelStream()
			.filter(IndexedRow.class::isInstance)
			.map(IndexedRow.class::cast)
			.filter(i -> Objects.equals(row, i.getIndex()))
			.findFirst()
			.map(i -> findCell(base, i, fpath))
			.orElse(null), replayAction);
	}

	/**
	 * Uses the first data column whose base path has the same names as path, and returns that
	 * column's cell in the row, or null.
	 */
	private static DocumentField findCell(DocsViewNode base, CellContext cdr, ViewLevelPath path) {
		return base
			.getChildren()
			.stream()
			.filter(i -> {
				if (i.getSortColumn().isDataColumn()) {
					ViewLevelPath fpath = i.getBasePath();
					return fpath.sameNames(path);
				} else {
					return false;
				}
			})
			.findFirst()
			.flatMap(p -> p.findField(cdr))
			.orElse(null);
	}

	/**
	 * A null field leaves base unchanged. Array fields become expandable nodes with one indexed
	 * row per element. Object fields become a node with a single row. Any other field type returns
	 * base.
	 */
	private static DocsViewNode applyNode(
		DocsViewNode base,
		DocumentField current,
		Function<DocsViewNode, DocsViewNode> replayAction
	) {
		if (current == null) {
			return base;
		} else {
			DocsViewNode r1 = base;
			// Within a document the prefix is empty. At document-set level it is "{selected doc}
			// ", and under an array source it names the last path element. For example, with last
			// element x and an array field tags, the label is "{element x} tags (array)".
			String prefix = r1.isWithinDocument() ? "" : "{selected doc} ";
			Optional<ViewLevelPath> r2 = findPath(r1.source, current);
			if (r2.isPresent()) {
				ViewLevelPath r3 = r2.get();
				if (r1.isArrayElement() && !r3.isEmpty()) {
					prefix = "{element " +
						r3
							.elementFromEnd(0)
							.getName() +
						"} ";
				}
			}
			if (current instanceof ArrayField) {

				if (current.getParent() instanceof ArrayField) {
					prefix += "element ";
				}
				DocsViewNode nested = new DocsViewNode(
					r1.node.withDefaultSort().withNoHiddenIds(),
					current,
					r1,
					elementsOf((ArrayField) current),
					null,
					FieldType.ARRAY,
					prefix +
						current.getName() +
						" (array)",
					true,
					null,
					replayAction
				);
				nested.setCursor(nested.defaultCursor());
				return nested;
			} else if (current instanceof ObjectField) {

				if (current.getParent() instanceof ArrayField) {
					prefix += "element ";
				}
				DocsViewNode nested = new DocsViewNode(
					r1.node.withDefaultSort().withNoHiddenIds(),
					current,
					r1,
					ImmutableList.of(new CellContext(current)),
					null,
					FieldType.OBJECT,
					prefix +
						current.getName(),
					false,
					null,
					replayAction
				);
				nested.setCursor(nested.defaultCursor());
				return nested;
			} else {
				return r1;
			}
		}
	}

	/**
	 * Searches the field's path nodes from the end for itemCtx and builds a path from the node
	 * after it, leaving out the last path node. For path nodes [d, a, b, c] with itemCtx a, the
	 * result holds only b.
	 */
	private static Optional<ViewLevelPath> findPath(Object itemCtx, DocumentField ctxField) {
		List<DocumentField> path = ctxField.getPathNodes();
		int pix = path.size() - 1;
		while (pix >= 0) {
			DocumentField field = path.get(pix);
			if (field == itemCtx) {
				pix += 1;
				break;
			}
			pix -= 1;
		}
		// If itemCtx is not on the path, the whole path is used unless itemCtx is a DocumentContainer that
		// neither is nor contains the field's document.
		if (pix < 0) {
			//	Not on the field's path: give up only for a document set that does not hold the field's document
			if (itemCtx != ctxField.getDocument() && itemCtx instanceof DocumentContainer
				&& !((DocumentContainer) itemCtx).getDocuments().contains(ctxField.getDocument())) {
				return Optional.empty();
			}
			pix = 0;
		}
		ViewLevelPath npath = ViewLevelPath.rootPath();
		while (pix < path.size() - 1) {
			DocumentField i = path.get(pix);
			npath = ViewLevelPath.childOfType(npath, i.getName(), i.getFieldType());
			pix += 1;
		}
		return Optional.ofNullable(npath);
	}

	/**
	 * Creates a root with fresh settings, one row per document, no parent and no replay.
	 */
	public static DocsViewNode forDocument(DocumentContainer document) {
		return new DocsViewNode(
			new TableViewSettings(),
			document,
			null,
			ImmutableList.copyOf(((List<?>) document.getDocuments())
				.stream()
				.map(d -> new CellContext((DocumentField) d))
				.collect(Collectors.toList())),
			null,
			FieldType.DOCUMENT,
			document.getName(),
			false,
			null,
			null
		);
	}

	/**
	 * After rebasing, prev's cursor is copied first, and then syncCursor moves it to the matching
	 * column of the rebuilt node.
	 */
	public static DocsViewNode fromDocument(DocumentContainer document, DocsViewNode prev) {
		DocsViewNode node = forDocument(document);
		if (prev != null) {
			node = node.rebaseOnto(prev);
			node.setCursor(prev.getCursor());
			prev.syncCursor(node);
		}
		return node;
	}

	/**
	 * Collects prev's chain root first, then replays each level onto the result and applies that
	 * level's settings. If a replay returns its input unchanged, the level could not be rebuilt,
	 * so the walk stops there without applying that level's settings.
	 */
	private DocsViewNode rebaseOnto(DocsViewNode prev) {
		List<DocsViewNode> path = new ArrayList<>();
		while (prev != null) {
			path.add(0, prev);
			prev = prev.getParent().orElse(null);
		}

		DocsViewNode result = this;
		for (DocsViewNode p : path) {
			DocsViewNode r0 = result;
			if (p.getReplayAction() != null) {
				result = p.getReplayAction().apply(result);
				if (r0 == result) {
					break;
				}
			}
			result = result.withNode(p.node);
		}
		return result;
	}

	public static DocsViewNode fromHolder(DocumentModel holder) {
		return fromHolderWithParent(holder, null);
	}

	public static DocsViewNode fromHolderWithParent(DocumentModel holder, DocsViewNode prev) {
		return fromDocument(holder.getRootDocument(), prev);
	}

	/**
	 * An array root hides empty values and is expandable.
	 */
	public static DocsViewNode forArray(ArrayField source) {
		return new DocsViewNode(
			new TableViewSettings().withHideEmpty(true),
			source,
			null,
			elementsOf(source),
			null,
			FieldType.ARRAY,
			"Array",
			true,
			null,
			null
		);
	}

	public static DocsViewNode fromArrayWithParent(ArrayField source, DocsViewNode prev) {
		DocsViewNode result = forArray(source);
		if (prev != null) {
			result = result.rebaseOnto(prev);
		}
		return result;
	}

	/**
	 * Element indexes are 0-based and follow the array's order.
	 */
	private static ImmutableList<IndexedRow> elementsOf(ArrayField source) {
		List<IndexedRow> children = new ArrayList<>();
		List<DocumentField> elements = source.getElements();
		for (int i = 0; i < elements.size(); i += 1) {
			children.add(new IndexedRow(elements.get(i), i));
		}
		return ImmutableList.copyOf(children);
	}

	/**
	 * The documents are added to a new empty container in the order the collection yields them.
	 */
	public static DocsViewNode fromElements(Collection<Document2> elements) {
		DocumentContainer document = DocumentContainer.empty();
		elements.forEach(document::add);
		return forDocument(document);
	}

	public ViewLevelPath getFieldPath() {
		return fieldPath;
	}

	/**
	 * Only the level directly under the root is checked, meaning a node whose parent has no
	 * parent.
	 */
	public boolean hasIdColumn() {
		DocsViewNode nd = this;
		while (nd != null) {
			DocsViewNode parent = nd.getParent().orElse(null);
			if (parent != null) {
				if (!parent.getParent().isPresent()) {
					if (nd.getColumnDef() != null) {
						if (Objects.equals(nd.getColumnDef().getName(), "_id")) {
							return true;
						}
					}
				}
			}
			nd = parent;
		}
		return false;
	}

	/**
	 * Rebuilds from the root source and replays this chain. A root that is not a DocumentContainer must be
	 * an ArrayField.
	 */
	public DocsViewNode refresh() {
		DocsViewNode r = getRoot();
		if (r.getSource() instanceof DocumentContainer) {
			r = fromDocument((DocumentContainer) r.getSource(), this);
		} else {
			r = fromArrayWithParent((ArrayField) r.getSource(), this);
		}
		// Moves the cursor from this node's column to the matching column of the rebuilt node.
		syncCursor(r);
		return r;
	}

	public TableViewSettings getNode() {
		return node;
	}

	/**
	 * The sort text is cleared, so findNamedColumn and getSortedColumn then find no column.
	 */
	public DocsViewNode sortBy(SortColumn column, SortOrder mode) {
		return withNode(getNode()
			.withSort(column, null, mode));
	}

	/**
	 * A column with the given name must exist. The cursor is then placed on that column in the
	 * rebuilt node, found by identity.
	 */
	public DocsViewNode sortByName(String name, SortOrder mode) {
		ColumnDefinition column = children.stream()
			.filter(z -> Objects.equals(z.getName(), name))
			.findFirst()
			.orElse(null);

		DocsViewNode node = withNode(getNode()
			.withSort(column.getSortColumn(), name, mode));

		node.findColumn(name).ifPresent(k -> {
			node.setCursor(node
				.getCursor()
				.withColumnIndex(
					Iterables.indexOf(node.getChildren(), z -> z == k)
				));
		});
		return node;
	}

	public DocsViewNode withState(DocsTableViewState state) {
		return withNode(getNode().withState(state));
	}

	/**
	 * The given ids are stored as the settings' hidden ids before rebuilding.
	 */
	public DocsViewNode withSelectedRows(HashSet<String> rows) {
		return withNode(getNode().withHiddenIds(rows));
	}

}
