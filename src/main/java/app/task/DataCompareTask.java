package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import app.compare.ui.DataCompareSession;
import app.comparison.ComparisonConfig;
import app.eldanex.gui.AppWindow;
import app.tasks.ScheduledTask;
import app.utils.connman.Connection2;
import t3.utils.export.unit.DcsUnit;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A Data Compare &amp; Sync task: a session of comparisons, each between a source and a target
 * collection. Running it opens a results tab for each comparison, on the connections open in the
 * navigator.
 */
public class DataCompareTask extends TaskHandle {

    private final CompareJob job;

    public DataCompareTask(String name, DataCompareSession session) {
        super(name);
        this.job = new CompareJob(session);
    }

    /**
     * Reads a task saved by {@link #toMap()}: its comparisons are the saved "DCSUnit" units.
     */
    DataCompareTask(Map map) {
        super(map);
        List<ComparisonConfig> comparisons = new ArrayList<>();
        // The map must hold a "units" list; without one the loop throws.
        for (Object unit : (List) map.get("units")) {
            // Each saved unit has to read back as a DcsUnit, or the cast fails.
            comparisons.add(((DcsUnit) ExportUnit.fromMap(null, (Map) unit)).getConfig());
        }
        this.job = new CompareJob(new DataCompareSession(comparisons));
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        // One DcsUnit map is written per comparison, in session order, which is what the map
        // constructor reads back.
        map.put("units", job.getSession().getComparisons().stream().map(c -> new DcsUnit(c).toMap())
                .collect(Collectors.toList()));
        return map;
    }

    /** The task's job: the session of comparisons it runs. */
    public CompareJob getCompareJob() {
        return job;
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.DCS;
    }

    @Override
    public void execute(boolean appendResults) {
        AppWindow window = AppWindow.getInstance();
        DataCompareSession session = job.getSession();
        // compareAll opens tabs, so it runs on the UI thread. Connections are looked up at run
        // time, so only those open then are compared.
        window.runOnUi(() -> window.createCallback().compareAll(openConnections(window, session.getLeftIds()),
                openConnections(window, session.getRightIds()), session, window.getDocumentTabs()));
    }

    /** The open connections, in the navigator, of the given IDs; IDs of closed ones are left out. */
    private static List<Connection2> openConnections(AppWindow window, List<UUID> ids) {
        // The navigator gives null for a connection that isn't open.
        return ids.stream().map(id -> window.getNavigator().getConnection(id)).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public String describe() {
        return job.getSession().getComparisons().stream()
                .map(DataCompareSession::describe).collect(Collectors.joining("\n"));
    }

    @Override
    public List getSourceIds() {
        // Left IDs come first, then right IDs not already listed. For example, left [A, B] and
        // right [B, C] give [A, B, C].
        List<UUID> ids = new ArrayList<>(job.getSession().getLeftIds());
        job.getSession().getRightIds().stream().filter(id -> !ids.contains(id)).forEach(ids::add);
        return ids;
    }

    @Override
    public TaskHandle copy() {
        // Each comparison config is copied, so the copy's session holds its own configs.
        return new DataCompareTask(getName(), new DataCompareSession(job.getSession().getComparisons().stream()
                .map(ComparisonConfig::copy).collect(Collectors.toList())));
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        return new State(this);
    }

    /** The job of a compare task: its session. */
    public static final class CompareJob {

        private final DataCompareSession session;

        CompareJob(DataCompareSession session) {
            this.session = session;
        }

        public DataCompareSession getSession() {
            return session;
        }
    }

    /** The saved state of a compare task's tab: the task's ID. */
    static final class State extends AbstractQueryBuilder {

        State(DataCompareTask task) {
            // Only the task's ID is kept, not its comparisons.
            put("taskId", task.getId().toString());
        }

        @Override
        public String getType() {
            return "DataCompareTask";
        }
    }
}
