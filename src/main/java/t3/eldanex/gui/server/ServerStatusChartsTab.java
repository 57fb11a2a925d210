package t3.eldanex.gui.server;

import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.ThrowableMessages;
import app.utils.connman.Connection2;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.gui.chart.AreaChartView;
import t3.utils.gui.chart.StackedRegionBox;
import t3.utils.store.AppSettings;
import t3.utils.swt.UiThread;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Server Status Charts: reads the server status of a connection every few seconds and plots the
 * chosen metrics (operations, connections, network, memory, queues, documents) as area charts.
 * Which charts are shown is chosen in {@link ChartSelectionDialog} and kept; the series of a chart
 * are shown or hidden from the charts' context menu, and Auto Refresh stops and restarts reading.
 */
public final class ServerStatusChartsTab extends ConnectionTabContent {

    private static final String SELECTED_KEY = "ServerStatusCharts.selected";
    private static final long INTERVAL_SECONDS = 2;
    private static final int CHART_WIDTH = 560;

    /** The charts that can be shown; a metric's id is its position in this list. */
    final List<ChartMetric> metrics = new ArrayList<>();

    /** Ids of the charts shown. */
    final Set<Integer> selectedIds = new TreeSet<>();

    /** Auto Refresh: the server status is read while this is set. */
    final AtomicBoolean optionEnabled = new AtomicBoolean(true);

    /** Set once the first read succeeded, so that it is reported once. */
    volatile boolean serverStatusLogged;

    private final Map<Integer, AreaChartView> charts = new LinkedHashMap<>();
    private final ScheduledExecutorService reader = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Server status charts");
        thread.setDaemon(true);
        return thread;
    });
    private final Label messageLabel;
    private final Composite chartHost;
    private StackedRegionBox chartBox;

    public static ServerStatusChartsTab create(Composite parent, Connection2 connection) {
        ServerStatusChartsTab view = new ServerStatusChartsTab(parent, connection);
        view.rebuildCharts();
        view.reader.scheduleWithFixedDelay(view::readOnce, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
        return view;
    }

    private ServerStatusChartsTab(Composite parent, Connection2 connection) {
        super(parent, SWT.NONE, connection);
        addMetric("Operations", "Inserts, queries, updates, deletes, getmores and commands in each interval.",
                true, "opcounters", "insert", "query", "update", "delete", "getmore", "command");
        addMetric("Connections", "Open connections and the connections still available.",
                false, "connections", "current", "available");
        addMetric("Network", "Bytes received and sent in each interval.", true, "network", "bytesIn", "bytesOut");
        addMetric("Memory", "Resident and virtual memory of the server process, in MB.",
                false, "mem", "resident", "virtual");
        addMetric("Queues", "Operations waiting for a lock: readers and writers.",
                false, "globalLock.currentQueue", "readers", "writers");
        addMetric("Documents", "Documents inserted, returned, updated and deleted in each interval.",
                true, "metrics.document", "inserted", "returned", "updated", "deleted");
        for (int id : AppSettings.getInstance().getUiState().getIntArray(SELECTED_KEY, new int[] {0, 1, 2, 3})) {
            if (id >= 0 && id < metrics.size()) {
                selectedIds.add(id);
            }
        }

        setLayout(new GridLayout());
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        ToolItem selectItem = new ToolItem(toolBar, SWT.PUSH);
        selectItem.setText("Select Charts...");
        selectItem.addSelectionListener(new ActionSelectionListener(this));
        ToolItem refreshItem = new ToolItem(toolBar, SWT.CHECK);
        refreshItem.setText("Auto Refresh");
        refreshItem.setSelection(optionEnabled.get());
        refreshItem.addSelectionListener(new ToggleFlagListener(this));
        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        chartHost = new Composite(this, SWT.NONE);
        chartHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        addListener(SWT.Dispose, e -> reader.shutdownNow());
    }

    private void addMetric(String title, String description, boolean perInterval, String path, String... fields) {
        List<MetricGroup> series = new ArrayList<>();
        for (String field : fields) {
            series.add(new MetricGroup(field, path + "." + field, perInterval));
        }
        ChartMetric metric = new ChartMetric(metrics.size(), title, description, series);
        metric.setInterval(INTERVAL_SECONDS, TimeUnit.SECONDS);
        metrics.add(metric);
    }

    /** The client of the connection, for the server status command. */
    MongoClient getClient() {
        return getConnection().getClient();
    }

    /** Reads the server status once (off the UI thread) and adds it to the charts. */
    private void readOnce() {
        if (!optionEnabled.get()) {
            return;
        }
        Document status = new ServerStatusFetcher(this).fetchServerStatus();
        if (status != null) {
            UiThread.runAsync(() -> {
                if (isDisposed()) {
                    return;
                }
                messageLabel.setText("");
                metrics.forEach(metric -> metric.addSample(status));
                updateCharts();
            });
        }
    }

    /** Shows why the server status could not be read; reading goes on. */
    void handleError(Exception error) {
        if (error instanceof MongoException) {
            TelemetryLogger.INSTANCE.logFailedReadingServerStatusCharts((MongoException) error);
        }
        UiThread.runAsync(() -> {
            if (!isDisposed()) {
                messageLabel.setText("Could not read the server status: " + ThrowableMessages.getMessage(error));
                layout(true, true);
            }
        });
    }

    /** Select Charts...: lets the user choose the charts shown. */
    void onActionSelected() {
        new ChartSelectionDialog(this, getShell()).open();
    }

    /** Auto Refresh was switched: reading stops, or starts again with fresh charts. */
    void onOptionToggled() {
        if (optionEnabled.get()) {
            metrics.forEach(ChartMetric::clearData);
        }
    }

    /** A series was shown or hidden. */
    void onGroupToggled() {
        updateCharts();
    }

    /** Keeps the state that outlives the tab. */
    void notifyStateChanged() {
        persistState();
    }

    /** Keeps the chosen charts for the next time the charts are opened. */
    @Override
    public void persistState() {
        AppSettings.getInstance().getUiState().putIntArray(SELECTED_KEY,
                selectedIds.stream().mapToInt(Integer::intValue).toArray());
        super.persistState();
    }

    /** Makes one chart for each chosen metric, and the context menu that shows and hides their series. */
    void rebuildCharts() {
        for (Control child : chartHost.getChildren()) {
            child.dispose();
        }
        charts.clear();
        chartBox = UiThread.createRegionBox(chartHost, false, true, CHART_WIDTH);
        Menu menu = new Menu(chartHost);
        for (ChartMetric metric : metrics) {
            if (!selectedIds.contains(metric.id)) {
                continue;
            }
            AreaChartView chart = new AreaChartView();
            chart.getChart().setTitle(metric.title);
            chart.getChart().setPrefHeight(260);
            charts.put(metric.id, chart);
            chartBox.addRegion(chart.getChart());
            for (Object each : metric.seriesList) {
                MetricGroup group = (MetricGroup) each;
                MenuItem item = new MenuItem(menu, SWT.CHECK);
                item.setText(metric.title + ": " + group.name);
                item.setSelection(group.expanded);
                item.addSelectionListener(new ToggleMenuItemListener(this, group, item));
            }
        }
        ScrolledComposite scroll = (ScrolledComposite) chartHost.getChildren()[0];
        scroll.setMenu(menu);
        scroll.getContent().setMenu(menu);
        updateCharts();
        chartHost.layout(true, true);
        Logger.debug("Server status charts: " + charts.size() + " shown");
    }

    /** Plots the points read so far of the shown series. */
    private void updateCharts() {
        charts.forEach((id, chart) -> {
            Map<String, List<?>> series = new LinkedHashMap<>();
            for (Object each : metrics.get(id).seriesList) {
                MetricGroup group = (MetricGroup) each;
                if (group.expanded) {
                    series.put(group.name, new ArrayList<>(group.children));
                }
            }
            chart.setSeries((Map) series);
        });
    }
}
