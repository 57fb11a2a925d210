package t3.eldanex.gui.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.QueryResult;
import app.utils.StateMap;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.Document2;
import app.utils.indextree.ServerNode;
import standins.CommandBackend;
import t3.eldanex.gui.profiler3.QueryProfilerQueries;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.explain.ExplainPlan;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain2.ProfilerPlanTab;
import t3.utils.explain2.TabType;
import t3.utils.mongo.paging.PageListener;
import t3.utils.mongo.paging.PagedQueryTask;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.StateStore;

/**
 * Query Profiler on a database profiled at level 2: opened from the main window without a licence,
 * the failed tab still gives its state to the session; behind the licence check, the tab's group-by
 * and results queries over system.profile list the profiled queries (operator filters too), with
 * query code and explain; started there, the tab's switch shows profiling on, a group's entries
 * replace those of the group selected before (also while those still load, without an error), and
 * an entry's visual explain shows its plan; a tab restored before its connection opens is saved as
 * it was restored. Cancelling an explain stops the one still running.
 */
class QueryProfilerTabTest {

    @Test
    void groupsAndListsTheProfiledQueries() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        MongoCollection<Document> books = client.getDatabase("lib").getCollection("books");
        books.insertMany(List.of(new Document("author", "Woolf").append("year", 1927), new Document("author", "Eliot")));
        client.getDatabase("lib").runCommand(new Document("profile", 2));
        books.find(new Document("author", "Woolf")).into(new ArrayList<>());
        books.find(new Document("author", "Woolf")).into(new ArrayList<>());
        books.aggregate(List.of(new Document("$match", new Document("author", "Eliot")))).into(new ArrayList<>());
        books.find(new Document("year", new Document("$gt", 1900))).into(new ArrayList<>());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> dialogs = new ArrayList<>();
        try {
            Runnable closeDialogs = new Runnable() {
                @Override
                public void run() {
                    for (Shell open : display.getShells()) {
                        if (open != shell && !open.isDisposed() && open.getParent() != null) {
                            dialogs.add(open.getText());
                            open.close();
                        }
                    }
                    if (!shell.isDisposed()) {
                        display.timerExec(50, this);
                    }
                }
            };
            display.timerExec(50, closeDialogs);
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(node.findDatabaseNode("lib")));

            window.openQueryProfiler();

            QueryProfilerTab tab = (QueryProfilerTab) window.findTab(item -> item.getControl() instanceof QueryProfilerTab).getControl();
            assertNotNull(tab.captureState(), "the tab stopped at the licence check still saves its state");

            // what runGroupByQuery and runResultsQuery run once the licence check (kept in force here) lets them
            Connection2 connection = tab.getConnection();
            List<Document2> groups = read(connection, QueryProfilerQueries.groupByQuery(), null);
            assertEquals(3, groups.size());
            Set<Document> filters = new HashSet<>();
            Document2 queryEntry = null;
            for (Document2 group : groups) {
                List<Document2> entries = read(connection, null, QueryProfilerQueries.buildOperationMatches(connection.getServerVersion(), group));
                assertEquals(group.getField("count").getValue(), entries.size());
                Document2 entry = entries.get(0);
                assertEquals("lib", QueryProfilerQueries.createOperation(connection, "lib", entry).getDatabaseName());
                if ("query".equals(group.getField("operationCategory").getValue())) {
                    filters.add(((FindQuery) QueryProfilerQueries.createOperation(connection, "lib", entry)).getFilter());
                    queryEntry = entry;
                    assertTrue(entry.getField("execStats").isTrue());
                    assertTrue(ExplainPlan.create(QueryProfilerQueries.buildQueryPlanDocument("lib", entry), connection.getServerInfo()).toText().contains("scan"));
                }
            }
            assertEquals(Set.of(new Document("author", "Woolf"), new Document("year", new Document("$gt", 1900))), filters);
            List<Document2> shapes = read(connection, QueryProfilerQueries.groupByQueryHash(), null);
            assertEquals(1, shapes.size());
            assertEquals(4, read(connection, null, QueryProfilerQueries.buildQueryHashMatches(connection.getServerVersion(), shapes.get(0))).size());

            // the tab's start once the licence check lets it: the switch shows the level read, the groups are listed
            for (Object[] step : new Object[][] {{"createFilterPanel", tab, connection}, {"createLoadingView", tab}, {"startConnect"}}) {
                Method method = Arrays.stream(QueryProfilerTab.class.getDeclaredMethods()).filter(m -> m.getName().equals(step[0])).findFirst().get();
                method.setAccessible(true);
                method.invoke(tab, Arrays.copyOfRange(step, 1, step.length));
            }
            Field groupByTable = QueryProfilerTab.class.getDeclaredField("groupByTable");
            groupByTable.setAccessible(true);
            ProfilerTable groupTable = (ProfilerTable) groupByTable.get(tab);
            waitFor(display, () -> groupTable.getRowCount() == 3);
            assertEquals(3, groupTable.getRowCount());
            assertTrue(tab.profilerSwitch.isChecked(), "profiling is on");
            // selecting one group, then another (what runResultsQuery runs): the second's entries replace the first's
            groups.sort(Comparator.comparing(group -> -(Integer) group.getField("count").getValue()));
            for (Document2 group : groups.subList(0, 2)) {
                int shown = tab.resultsTable.getRowCount();
                selectGroup(tab, connection, group);
                waitFor(display, () -> tab.resultsTable.getRowCount() != shown);
                assertEquals(group.getField("count").getValue(), tab.resultsTable.getRowCount());
            }
            // a group selected while the one before still loads: the read it interrupts is not reported
            for (int i = 0; i < 6; i++) {
                Document2 last = groups.get(i % 2);
                selectGroup(tab, connection, groups.get(1 - i % 2));
                selectGroup(tab, connection, last);
                waitFor(display, () -> tab.resultsTable.getRowCount() == (Integer) last.getField("count").getValue());
            }
            assertFalse(dialogs.contains("Query Profiler"), "no error dialog: " + dialogs);

            // an entry selected: the visual explain stops at the licence check (kept in force here) without an
            // error; behind the check it shows the entry's plan, as the text explain does
            tab.resultsTable.handleDocument(queryEntry);
            Field explainPlanView = QueryProfilerTab.class.getDeclaredField("explainPlanView");
            explainPlanView.setAccessible(true);
            ProfilerPlanTab plan = (ProfilerPlanTab) explainPlanView.get(tab);
            Method rebuild = ProfilerPlanTab.class.getDeclaredMethod("rebuild");
            Method setPlan = ProfilerPlanTab.class.getDeclaredMethod("setPlan", ExplainPlan.class);
            rebuild.setAccessible(true);
            setPlan.setAccessible(true);
            rebuild.invoke(plan);
            setPlan.invoke(plan, ExplainPlan.create(QueryProfilerQueries.buildQueryPlanDocument("lib", queryEntry), connection.getServerInfo()));
            StyledText drawn = (StyledText) find(plan, StyledText.class);
            String ascii = drawn.getText();
            assertTrue(ascii.contains("Collection scan") && ascii.contains("books"), ascii);
            // on the Explain plan tab at the default window size, the hidden progress animation takes no room from the plan
            plan.findTabFolder().setSelection(plan.findTabFolder().getItem(1));
            assertTrue(drawn.getSize().y >= drawn.getLineHeight(), "plan text shown " + drawn.getSize().y + " px high");

            // restored with the session before its connection opens, the tab is saved as it was restored
            AbstractQueryBuilder restored = tab.captureState();
            restored.put("connectionId", UUID.randomUUID().toString());
            restored.put("isGroupByQueryHash", false);
            restored.put("resultsForCombo", 2);
            restored.setId("restored-profiler");
            StateStore.getInstance().putState(restored);
            EditorContainer tabs = window.getDocumentTabs();
            tabs.restoreTabInto(tabs.getActiveFolder(), new StateMap(Map.of("id", "restored-profiler", "canBeRenamed", false,
                    "showClose", true, "selected", false, "text", "Query Profiler")), false);
            waitFor(display, () -> window.findTab(item -> item.getControl() instanceof QueryProfilerTab && item.getControl() != tab) != null);
            ContentTabItem restoredTab = window.findTab(item -> item.getControl() instanceof QueryProfilerTab && item.getControl() != tab);
            ((ActionCallback) tabs).saveSession();
            assertEquals(restored.toMap(), ((QueryProfilerTab) restoredTab.getControl()).snapshot().toMap());
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    @Test
    void cancellingTheExplainStopsTheRunningOne() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            ProfilerPlanTab plan = new ProfilerPlanTab(new CTabFolder(shell, SWT.NONE), TabType.COLLECTION_TAB_BASE);
            CountDownLatch started = new CountDownLatch(1);
            CountDownLatch interrupted = new CountDownLatch(1);
            // an explain that runs on until it is stopped, as a slow one does on the server
            FindQuery slow = new FindQuery(null, "lib", "books") {
                @Override
                public ExplainPlan explain(ExplainVerbosity verbosity) {
                    started.countDown();
                    try {
                        Thread.sleep(5_000);
                    } catch (InterruptedException e) {
                        interrupted.countDown();
                        throw new MongoInterruptedException("Interrupted", e);
                    }
                    return null;
                }
            };
            // what loadPlan runs once the licence check lets it, then the progress's cancel button
            Field query = ProfilerPlanTab.class.getDeclaredField("query");
            query.setAccessible(true);
            query.set(plan, slow);
            Method rebuild = ProfilerPlanTab.class.getDeclaredMethod("rebuild");
            Method runExplain = ProfilerPlanTab.class.getDeclaredMethod("runExplain", ExplainVerbosity.class);
            Method cancel = ProfilerPlanTab.class.getDeclaredMethod("cancelPendingExplain");
            List.of(rebuild, runExplain, cancel).forEach(method -> method.setAccessible(true));
            rebuild.invoke(plan);
            runExplain.invoke(plan, ExplainVerbosity.QUERY_PLANNER);
            assertTrue(started.await(5, TimeUnit.SECONDS), "the explain runs");
            cancel.invoke(plan);
            assertTrue(interrupted.await(3, TimeUnit.SECONDS), "the running explain is stopped");
        } finally {
            shell.dispose();
        }
    }

    /** What runResultsQuery runs for the selected group once the licence check lets it. */
    private static void selectGroup(QueryProfilerTab tab, Connection2 connection, Document2 group) {
        List<Document> pipeline = new ArrayList<>(List.of(QueryProfilerQueries.buildNamespaceEqualsMatch("lib.books")));
        pipeline.addAll(QueryProfilerQueries.buildOperationMatches(connection.getServerVersion(), group));
        tab.resultsTable.setQuery(AggregateQuery.of("lib", "system.profile", pipeline, AggregationOptions.builder().build()));
        tab.resultsTable.loadRange(1000, 0);
    }

    private static Control find(Control root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (Control child : root instanceof Composite ? ((Composite) root).getChildren() : new Control[0]) {
            Control found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void waitFor(Display display, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    /** The rows that the tab's table reads: its filters, the group-by resource or the matches of a selected group. */
    private static List<Document2> read(Connection2 connection, String groupBy, List<Document> matches) {
        List<Document> pipeline = new ArrayList<>();
        pipeline.add(groupBy != null ? QueryProfilerQueries.buildNamespaceMatch(List.of("books"), "lib", "All collections")
                : QueryProfilerQueries.buildNamespaceEqualsMatch("lib.books"));
        pipeline.add(QueryProfilerQueries.buildDurationMatch("30 minutes"));
        pipeline.addAll(groupBy != null ? QueryProfilerQueries.getPipeline(connection.getServerVersion(), groupBy) : matches);
        List<Document2> rows = new ArrayList<>();
        new PagedQueryTask(connection, AggregateQuery.of("lib", "system.profile", pipeline, AggregationOptions.builder().build()), 0, 0, 0,
                new PageListener() {
                    @Override
                    public void onSuccess(QueryResult result) {
                        rows.addAll(result.getDocuments());
                    }

                    @Override
                    public void onPartial(QueryResult result) {
                    }

                    @Override
                    public void onFailure(QueryResult result, Throwable cause) {
                        throw new AssertionError(cause);
                    }
                }).run();
        return rows;
    }
}
