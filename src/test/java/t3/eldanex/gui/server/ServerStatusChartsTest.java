package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.gui.chart.SeriesEntry;

/**
 * File > Server Status Charts on the selected connection opens the charts, which read the server
 * status and plot its values: the Connections chart shows the server's current connections.
 */
class ServerStatusChartsTest {

    @Test
    void chartsPlotTheServerStatusOfTheSelectedConnection() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(node));

            window.openServerStatusCharts();

            ContentTabItem tab = window.findTab(item -> item.getControl() instanceof ServerStatusChartsTab);
            assertNotNull(tab);
            ServerStatusChartsTab charts = (ServerStatusChartsTab) tab.getControl();
            MetricGroup current = (MetricGroup) charts.metrics.get(1).seriesList.get(0);
            BooleanSupplier plotted = () -> !current.children.isEmpty()
                    && ((SeriesEntry) (Object) current.children.get(current.children.size() - 1)).getDoubleValue() == 1.0;
            long end = System.currentTimeMillis() + 15000;
            while (!plotted.getAsBoolean() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.timerExec(20, () -> { });
                    display.sleep();
                }
            }
            assertTrue(plotted.getAsBoolean(), () -> "points of connections.current: " + current.children.size());
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }
}
