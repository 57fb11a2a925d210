/*
 * Reads documents from a relational source according to a model of joins, groups and columns. open
 * must run first: it opens the connection and the query executor, validates the model against live
 * metadata, loads the key fields for each dataset, and opens a batched cursor over the root
 * dataset. Nested data is then gathered level by level. evaluate queries a joined table for
 * batches of parent rows, fillNodes binds single rows for the join's conditions, and
 * evaluateGroups and evaluateField turn the bound rows into trees of DocumentRow, ListResult and
 * ResultValue keyed by row bindings. Row bindings define no equals of their own, so these maps
 * match them by identity.
 */
package t3.utils.al.aggregate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.veltavio.RowMappingOptions;
import app.veltavio.ParameterizedSql;
import app.veltavio.QualifiedTableName;
import app.veltavio.RowToDocumentMapper;
import t3.veltavio.dialect.SqlDialect;
import t3.veltavio.options.PathFieldSpec;
import t3.veltavio.connection.MetadataSource;
import t3.veltavio.jdbc.ResultCursor;
import t3.veltavio.column.SqlRow;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.source.DatabaseSource;
import t3.veltavio.source.MetadataDatabaseSource;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.GroupNode;
import t3.utils.dataset.Join;
import t3.utils.dataset.JoinCondition;
import t3.utils.dataset.JoinNode;
import t3.utils.dataset.MetadataProvider;
import t3.utils.dataset.ModelNode;
import t3.utils.dataset.Model;
import t3.utils.dataset.Query;
import t3.utils.dataset.TableDataset;
import t3.utils.al.validation.ErrorSet;
import t3.utils.al.validation.ValidationIssue;
import t3.utils.al.validation.Validator;
import app.utils.connman.ConnectionException;
import app.utils.document.DocumentField;
import app.utils.document.FieldRegistry;
import t3.utils.export.sql.DocumentException;
import t3.utils.export.sql.EmptyDocumentException;
import t3.utils.export.sql.OmitDocumentException;
import t3.utils.docexport.SyncException;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pipeline.sync.source.SourceNode;
import app.utils.NodeUtils;

public class SqlDataSource implements QueryResultSet
{
    /**
     * Sentinel value for maxRows and maxPerKey; evaluate compares maxPerKey with it directly.
     */
    public static final int NO_LIMIT = -1;
    public int queryCount = 0;
    private final DatabaseSource database;
    private MetadataSource sqlSource;
    private QueryExecutor executor;
    private final RowMappingOptions sqlConfig;
    /**
     * Maps a dataset name to the set of key field names to select; it is set in open and read
     * through keysFor.
     */
    private Map keyFields;
    private final Model spec;
    /**
     * Used both as the cursor fetch size and as the number of parents sent in each lookup query in
     * evaluate.
     */
    private final int BATCH_SIZE = 5000;
    final int maxRows;
    private final int maxPerKey;
    ResultCursor cursor;

    public SqlDataSource(DatabaseSource database, Model spec,
        RowMappingOptions sqlConfig)
    {
        this(database, spec, sqlConfig, NO_LIMIT, NO_LIMIT);
    }

    public SqlDataSource(MetadataSource sqlSource, Model spec,
        RowMappingOptions sqlConfig)
    {
        this(sqlSource, spec, sqlConfig, NO_LIMIT, NO_LIMIT);
    }

    public SqlDataSource(MetadataSource sqlSource, Model spec,
        RowMappingOptions sqlConfig,
        int maxRows, int maxPerKey)
    {
        this(new MetadataDatabaseSource(sqlSource), spec,
            sqlConfig, maxRows, maxPerKey);
    }

    public SqlDataSource(DatabaseSource database, Model spec,
        RowMappingOptions sqlConfig,
        int maxRows, int maxPerKey)
    {
        this.database = database;
        this.spec = spec;
        this.sqlConfig = sqlConfig;
        this.maxRows = maxRows;
        this.maxPerKey = maxPerKey;
        FieldRegistry registry = new FieldRegistry(sqlConfig);
        
        for (GroupNode group : NodeUtils.filterByType(spec.listNodes(), GroupNode.class))
        {
        	registry.register(group.getFieldNames());
        }
    }

    @Override
    public void open(Consumer log)
    {
        // The connection and executor must exist before validation and before every later query;
        // both checked failure types are wrapped in an unchecked exception.
        try
        {
            this.sqlSource = database.openSource();
            this.executor = new QueryExecutor(sqlSource);
        }
        catch (InterruptedException ie)
        {
            throw new SyncException(ie);
        }
        catch (ConnectionException ce)
        {
            throw new SyncException(ce);
        }

        // Validation runs against live metadata, and all issues are joined one per line into a
        // single exception before any data query is made.
        Validator v = new Validator(new MetadataProvider(sqlSource));
        ErrorSet result = v.validate(spec);
        if (result.hasErrors())
        {
            throw new SyncException(((List<ValidationIssue>) result.getErrors())
                .stream()
                .map(ValidationIssue::toString)
                .collect(Collectors.joining(System.lineSeparator())));
        }
        // keyFields must be loaded before the root statement is built, since keysFor reads it.
        this.keyFields = spec.getFieldMap();

        Dataset rootDataset =
            spec.getRoot().getJoin().getDataset();
        String sql;
        if (rootDataset instanceof TableDataset)
        {
            TableDataset ds = (TableDataset) rootDataset;
            String catalog = ds.getCatalog();
            String schema = ds.getSchema();
            String table = ds.getTableName();
            SqlDialect builder = sqlSource.createStatementBuilder();

            builder.setCatalogAndSchema(catalog, schema);

            log.accept("Performing SQL query...");
            // Only the key fields recorded for the root dataset are selected, capped at maxRows.
            ParameterizedSql prepared = builder.build(
                SelectQuery.selectList(List.copyOf(keysFor(rootDataset.getName()))).from(table)
                    .limit(this.maxRows));
            queryCount++;
            // The statement has no parameters, so it is rendered with empty bindings into plain
            // SQL for the cursor.
            sql = prepared.bindEmpty().toSqlString();
        }
        else if (rootDataset instanceof Query)
        {
            // Query datasets supply their own SQL text, which goes to the cursor unchanged and is
            // not added to queryCount.
            sql = ((Query) rootDataset).getQuery();
        }
        else
        {
            throw new UnsupportedOperationException("Not implemented yet");
        }

        this.cursor = this.sqlSource.openCursor(sql, BATCH_SIZE);
    }

    /**
     * Datasets with no recorded keys yield an empty set, which evaluate treats as nothing to
     * fetch.
     */
    private Set keysFor(String datasetName)
    {
        return (Set<String>) keyFields
            .getOrDefault(datasetName, Collections.emptySet());
    }

    @Override
    public void close() throws Exception
    {
        Logger.debug("Total queries: " + queryCount);
        // Either resource may be missing if open failed part way, so each is closed only when it
        // was set.
        if (this.cursor != null)
            this.cursor.close();
        if (this.sqlSource != null)
        {
            database.closeSource();
        }
    }

    @Override
    public long getWeight()
    {
        return -2L;
    }

    @Override
    public String getDisplayString()
    {
        Dataset rootDataset = spec.getRootDataset();
        // Table datasets show their title and other datasets their name, each followed by the
        // connection description.
        if (rootDataset instanceof TableDataset)
        {
            return String.format("%s @ %s",
                ((TableDataset) rootDataset).getTitle(), database.getConnectionInfo()
                    .describe(true));
        }
        else
        {
            return String.format("%s @ %s",
                rootDataset.getName(), database.getConnectionInfo()
                    .describe(true));
        }
    }

    @Override
    public t3.utils.pylo.export.ResultCursor openCursor()
    {
        return createNode();
    }

    /**
     * Starts reading at the model's root join and root field group; open must have run first.
     */
    public SourceNode createNode()
    {
        JoinNode root = spec.getRoot();
        GroupNode rootFields = spec.getRootFields();
        Dataset dataset =
            root.getJoin().getDataset();
        return new RootSourceNode(this, dataset, root,
            rootFields);
    }

    /**
     * For each condition of the join, runs one batched lookup over the given row bindings and
     * binds the first matching row, if there is one, under the condition dataset's name; any
     * further matches are ignored. The bindings are changed in place, so later conditions and
     * child nodes can read earlier bindings. Each condition dataset must be a TableDataset, or the
     * cast throws.
     */
    void fillNodes(List nodes, Join join)
    {
        for (JoinCondition j : join.getConditions())
        {
            Dataset dataset = j.getDataset();
            QualifiedTableName qualifiedTable =
                ((TableDataset) dataset).getQualifiedTable();
            QueryBatch query = new QueryBatch(j.getRootKey(),
                qualifiedTable, j.getKeyColumns(),
                keysFor(dataset.getName()), nodes);
            query.execute(executor);

            for (NodeResults n : (List<NodeResults>) query.nodes)
            {
                if (!n.matches.isEmpty())
                {
                    n.rowBindings.put(dataset.getName(),
                        (SqlRow) n.matches.get(0));
                }
            }
        }
    }

    /**
     * Fetches the joined table's rows for every parent, evaluates the join's child over them, and
     * returns for each parent, in parent order, a ListResult of the child results. A dataset with
     * no key fields returns an empty map, so the caller adds no field for it.
     */
    private Map evaluate(JoinNode root, List parents)
        throws DocumentException
    {
        Join join = root.getJoin();
        Dataset dataset =
            join.getDataset();
        Set keys = keysFor(dataset.getName());
        if (keys.isEmpty())
        {
            return new HashMap<RowBindings, Result>();
        }
        QualifiedTableName qualifiedTable =
            ((TableDataset) dataset).getQualifiedTable();
        List<RowBindings> rows = new ArrayList<>();
        Map rowParentMap = new LinkedHashMap<RowBindings, RowBindings>();

        // Query the linked table for the parents in batches
        for (int i = 0; i < parents.size();)
        {
            int p = i + BATCH_SIZE;
            List batch = new ArrayList<RowBindings>();
            for (; i < p && i < parents.size(); i++)
            {
                batch.add(parents.get(i));
            }
            QueryBatch query = new QueryBatch(join.getRootKey(),
                qualifiedTable, join.getKeyColumns(), keys,
                batch);

            query.execute(executor);
            for (NodeResults tmp : (List<NodeResults>) query.nodes)
            {
                for (SqlRow r : (List<SqlRow>) tmp.matches)
                {
                    // Each match gets its own copy of the parent's bindings plus the new row, and
                    // rowParentMap records the parent for regrouping below.
                    RowBindings result = new RowBindings(tmp.rowBindings.bindings);
                    result.put(dataset.getName(), r);
                    rows.add(result);
                    rowParentMap.put(result, tmp.rowBindings);
                }
            }
        }
        // The join's condition rows are bound before the child reads them.
        fillNodes(rows, join);

        Map linkedResult = null;
        ModelNode child = root.getChild();
        if (child instanceof GroupNode)
        {
            linkedResult =
                evaluateGroups(rows, ((GroupNode) child).getEntries());
        }
        else if (child instanceof ColumnNode)
        {
            linkedResult =
                evaluateField(rows, (ColumnNode) child);
        }
        else if (child instanceof JoinNode)
        {
            // With a nested join, these child rows become the parents of the next level.
            linkedResult = evaluate((JoinNode) child, rows);
        }
        else
        {
            if (child != null)
                Logger.error("Unexpected Node type: " + child.getClass()
                    .getCanonicalName());
        }

        // Every parent gets a list, even one without matches, so it yields an empty list rather
        // than a missing field.
        Map result = new LinkedHashMap<RowBindings, Result>();
        for (RowBindings row : (List<RowBindings>) parents)
        {
            result.put(row, new ListResult());
        }

        if (linkedResult != null)
        {
            // Each linked result is keyed by a child binding, and rowParentMap leads back to the
            // parent whose list receives it.
            for (var parent : (Set<Map.Entry<RowBindings, Result>>) linkedResult
                .entrySet())
            {
                RowBindings key =
                    (RowBindings) rowParentMap.get(parent.getKey());
                ListResult values = (ListResult) result.get(key);
                // Results past the cap are dropped in arrival order; with maxPerKey 2, a parent's
                // third and later results are skipped.
                if (maxPerKey == -1 || maxPerKey > values.size())
                {
                    ((ListResult) result.get(key))
                        .add(parent.getValue());
                }

            }
        }
        return result;
    }

    /**
     * Builds one DocumentRow per row binding, in the given order, with field order taken from the
     * group entries. Column entries are filled first, then nested groups by recursion, then joins
     * through evaluate. A binding that is missing from a result map simply lacks that field.
     */
    final Map evaluateGroups(
        List order,
        List<Pair<String, ModelNode>> groups
    ) throws DocumentException
    {

        List fields = groups.stream().map(Pair::getKey)
            .collect(Collectors.toList());

        Map children = columnEntries(groups).stream()
            .collect(Collectors.groupingBy(
                p -> p.getValue().getReference()
                    .getDatasetName()));
        Map documents = new LinkedHashMap<RowBindings, DocumentRow>();
        for (Object o : order)
        {
            RowBindings m = (RowBindings) o;
            documents.put(m, new DocumentRow(fields));
        }

        // Each column is evaluated over all rows at once and then scattered into the documents by
        // binding.
        for (Pair<String, ColumnNode> c : columnEntries(groups))
        {
            String key = c.getKey();
            Map results = evaluateField(order, c.getValue());
            for (var e : (Set<Map.Entry<RowBindings, ResultValue>>) results
                .entrySet())
            {
                ResultValue field = e.getValue();
                ((DocumentRow) documents.get(e.getKey()))
                    .put(key, field);
            }
        }

        for (Pair<String, GroupNode> c : groupEntries(groups))
        {
            String key = c.getKey();
            Map results = evaluateGroups(order,
                c.getValue().getEntries());
            for (var e : (Set<Map.Entry<RowBindings, DocumentRow>>) results
                .entrySet())
            {
                DocumentRow doc = e.getValue();
                ((DocumentRow) documents.get(e.getKey())).put(key, doc);
            }
        }
        for (Pair<String, JoinNode> c : linkEntries(groups))
        {
            String key = c.getKey();
            // A join field gets the parent's ListResult, with one element per matching joined row.
            Map results = evaluate(c.getValue(), order);
            for (var e : (Set<Map.Entry<RowBindings, Result>>) results
                .entrySet())
            {
                Result field = e.getValue();
                ((DocumentRow) documents.get(e.getKey()))
                    .put(key, field);
            }
        }

        return documents;
    }

    /**
     * Maps one column for each row binding that has a row under the column's dataset. Bindings
     * without such a row, or whose mapped part lacks the field, are left out of the result. Omit
     * and empty-document exceptions are kept as results, so containers can report them through
     * isCursor and isRow.
     */
    private Map evaluateField(List order, ColumnNode fieldNode)
        throws DocumentException
    {
        Map result = new LinkedHashMap<RowBindings, ResultValue>();

        String matchKey = fieldNode.getReference().getDatasetName();

        for (Object o : order)
        {
            RowBindings row = (RowBindings) o;
            SqlRow model = row.get(matchKey);
            if (model == null)
                continue;
            try
            {
                // Convert the single column under a temporary alias and read it back
                var part = new RowToDocumentMapper(sqlSource.getDialect()).convertRows(model,
                    sqlConfig, List.of(fieldOf("placeholder", fieldNode)));
                DocumentField p = part.getChild("placeholder");
                if (p != null)
                    result.put(row, ResultValue.ofValue(p.getValue()));
            }
            catch (OmitDocumentException ce)
            {
                result.put(row, ResultValue.ofNode(ce));
            }
            catch (EmptyDocumentException ce)
            {
                result.put(row, ResultValue.ofNode(ce));
            }
        }
        return result;
    }

    /**
     * The alias given here becomes the field's name in the mapped part.
     */
    private static PathFieldSpec fieldOf(String name, ColumnNode column)
    {
        return new ColumnSpec(column, name);
    }

    private static List<Pair<String, ColumnNode>> columnEntries(List<Pair<String, ModelNode>> list)
    {
        return filterByType(list, ColumnNode.class);
    }

    private static List<Pair<String, JoinNode>> linkEntries(List<Pair<String, ModelNode>> list)
    {
        return filterByType(list, JoinNode.class);
    }

    private static List<Pair<String, GroupNode>> groupEntries(List<Pair<String, ModelNode>> list)
    {
        return filterByType(list, GroupNode.class);
    }

    /**
     * Keeps the entries whose node has the given type, preserving their order and casting each
     * node.
     */
    private static <T extends ModelNode> List<Pair<String, T>> filterByType(
        List<Pair<String, ModelNode>> list,
        Class<T> c
    )
    {
        return list.stream().filter(p -> c.isInstance(p.getValue()))
            .map(p -> new Pair<>(p.getKey(), c.cast(p.getValue())))
            .collect(Collectors.toList());
    }

}
