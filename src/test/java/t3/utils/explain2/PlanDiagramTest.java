package t3.utils.explain2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.Indexes;

import de.bwaldvogel.mongo.MongoServer;
import org.bson.Document;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import standins.CommandBackend;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain.ExplainPlan;
import t3.utils.mongoquery.FindQuery;

/**
 * A find that uses an index, explained by the server, drawn in the explain screen's plan panel as
 * the visual diagram and as the ASCII plan.
 */
class PlanDiagramTest {

    @Test
    void drawsIndexScanAndFetch() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            var orders = client.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("qty", 5), new Document("qty", 5), new Document("qty", 7)));
            orders.createIndex(Indexes.ascending("qty"));
            ExplainPlan plan = FindQuery.create(new Connection2(new Connection3(), client), "shop", "orders")
                    .withFilter(new Document("qty", 5)).explain(ExplainVerbosity.EXECUTION_STATS);

            shell.setLayout(new GridLayout());
            Composite planPanel = new Composite(shell, 0);
            planPanel.setLayout(new GridLayout());
            new FactoryHost(planPanel).render(plan);

            List<Control> controls = all(shell, new ArrayList<>());
            String ascii = controls.stream().filter(c -> c instanceof StyledText)
                    .map(c -> ((StyledText) c).getText()).findFirst().orElseThrow();
            // the index scan reads qty_1 in order (L-shaped arrow) and hands 2 documents to the
            // fetch, which reads the collection by record id (zigzag arrow)
            // the first line carries the server's execution time, which depends on the machine's load
            assertEquals("Query result, N ms\n"
                    + "\n"
                    + "┌────────────────┐     2┌────────────┐\n"
                    + "│ Fetch document◄┼──────┤ Index scan │\n"
                    + "└────────┬───────┘      └────┬───────┘\n"
                    + "     ┌───┘                   │\n"
                    + "     │  {}                   │≡≡\n"
                    + "     ▼                       └─►\n"
                    + "    Collection              Index\n"
                    + "      orders                qty_1\n", ascii.replaceFirst("\\d+ ms", "N ms"));
            Control diagram = controls.stream().filter(c -> c instanceof ScrolledComposite)
                    .map(c -> ((ScrolledComposite) c).getContent()).findFirst().orElseThrow();
            assertTrue(diagram.getBounds().width > 100 && diagram.getBounds().height > 100);
        } finally {
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static List<Control> all(Control root, List<Control> into) {
        into.add(root);
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                all(child, into);
            }
        }
        return into;
    }
}
