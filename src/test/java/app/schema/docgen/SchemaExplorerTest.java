package app.schema.docgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Labeled;
import javafx.scene.text.Text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.docs.ui.tabs.SchemaDetailPanel;
import app.eldanex.gui.AppWindow;
import app.scheme.analysis.Analysis;
import app.scheme.analysis.FieldCollector;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.ValueNode;
import app.selection.AnalysisRequest;
import app.utils.document.FieldType;
import eldanex.mongodb.app.AppController;
import t3.schema.model.stats.TopValues;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.gui.chart.fx.embed.canvas.FxCanvas;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The Schema Explorer opens from the main window as a tab on its analysis options, and a saved tab
 * comes back with the options it had. Its Charts tab shows a field's charts whole, headed by the
 * field's name (as are its statistics), its value histogram in shares of the entries. Top Values
 * count a string as the text it is. Its charts leave pop-up menus opening.
 */
class SchemaExplorerTest {

    @Test
    void opensAsATabAndRestoresItsOptions() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new GridLayout());
            AppWindow.create(shell).createContents();
            AppWindow.getInstance().openSchemaExplorer();

            List<SchemaAnalysisTab> tabs = new ArrayList<>();
            collect(shell, SchemaAnalysisTab.class, tabs);
            assertEquals(1, tabs.size());
            SchemaAnalysisTab tab = tabs.get(0);
            assertSame(tab.resultsView, tab.stack.topControl, "a new tab starts on the analysis options");
            tab.resultsView.limitText.setText("250");
            tab.resultsView.omitButton.setSelection(false);

            AbstractQueryBuilder saved = AbstractQueryBuilder.fromMap(tab.createMemento().toMap());
            TabContext context = new TabContext("appWindow", AppWindow.getInstance(), "parent", tab.getParent());
            SchemaAnalysisTab restored = ActionCallback.createContent(SchemaAnalysisTab.class, saved, context);

            assertNotSame(tab, restored);
            assertEquals("250", restored.resultsView.limitText.getText());
            assertFalse(restored.resultsView.omitButton.getSelection());

            // The code behind setNode's licence check, once the analysis has run: the picture of
            // the charts is as wide as their widest section, which is wider than the box's
            // CHART_WIDTH, and as tall as all sections; the breadcrumb above shows whole. The
            // first field shown included.
            Analysis analysis = new Analysis(AnalysisRequest.ofPrimary("shop", "orders"));
            analysis.root.addType(FieldType.OBJECT);
            analysis.root.getObjectNode().getOrCreateChild("item", FieldType.STRING);
            FieldCollector collector = new FieldCollector();
            for (int i = 0; i < 5; i++) {
                collector.collect(analysis.root.getObjectNode().getOrCreateChild("discount", FieldType.NUMBER_INT), 0);
            }
            analysis.refreshNodeValues();
            Method showField = SchemaDetailPanel.class.getDeclaredMethod("showField", FieldNode.class, Analysis.class);
            showField.setAccessible(true);
            wait(display);
            showField.invoke(tab.resultsPanel.histogramPanel, analysis.root, analysis);
            tab.resultsPanel.layout(true, true);
            List<FxCanvas> canvases = new ArrayList<>();
            collect(tab.resultsPanel, FxCanvas.class, canvases);
            FxCanvas charts = canvases.stream().filter(c -> c.getParent() instanceof ScrolledComposite).findFirst().get();
            wait(display);
            double widest = charts.getScene().getRoot().getChildrenUnmodifiable().stream()
                    .mapToDouble(n -> n.getBoundsInParent().getMaxX()).max().getAsDouble();
            assertTrue(widest > 300 && charts.computeSize(SWT.DEFAULT, SWT.DEFAULT).x >= widest,
                    () -> "widest section " + widest + ", picture " + charts.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            double bottom = charts.getScene().getRoot().getChildrenUnmodifiable().stream()
                    .mapToDouble(n -> n.getBoundsInParent().getMaxY()).max().getAsDouble();
            assertTrue(bottom > 200 && charts.computeSize(SWT.DEFAULT, SWT.DEFAULT).y >= bottom,
                    () -> "sections end at " + bottom + ", picture " + charts.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            FxCanvas breadcrumb = canvases.stream().filter(c -> c != charts).findFirst().get();
            assertTrue(breadcrumb.computeSize(SWT.DEFAULT, SWT.DEFAULT).y > 1);
            assertEquals(breadcrumb.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, breadcrumb.getParent().getSize().y, "breadcrumb bar's height");

            // A field of five zeros: its header names it, and its value histogram's one bucket
            // holds all (100%) of its entries.
            FieldNode discount = analysis.root.getObjectNode().getFields().stream()
                    .filter(f -> f.getSourceName().equals("discount")).findFirst().get();
            showField.invoke(tab.resultsPanel.histogramPanel, discount, analysis);
            wait(display);
            List<String> texts = new ArrayList<>();
            List<Object> shares = new ArrayList<>();
            visit(charts.getScene().getRoot(), texts, shares);
            assertTrue(texts.contains("Inspecting field 'discount'"), texts::toString);
            assertEquals(List.of(1.0), shares);
            // its statistics name it too
            List<Label> rows = new ArrayList<>();
            collect(tab.resultsPanel, Label.class, rows);
            assertTrue(rows.stream().anyMatch(row -> "In-Document Probability".equals(row.getText())
                    && row.getToolTipText().contains("\"discount\"")));
            // the breadcrumb pictures all its crumbs, the field's own the last
            Parent crumbs = breadcrumb.getScene().getRoot();
            Node last = crumbs.getChildrenUnmodifiable().get(crumbs.getChildrenUnmodifiable().size() - 1);
            double pictured = Math.min(crumbs.getLayoutBounds().getWidth(), breadcrumb.getSize().x);
            assertTrue("discount".equals(((Labeled) last).getText()) && last.getBoundsInParent().getMaxX() <= pictured,
                    () -> "last crumb ends at " + last.getBoundsInParent().getMaxX() + ", picture " + pictured);

            // Top Values of a zip held as text and as numbers: a string counts and shows as the text it
            // is ("0301" apart from "301"), 301 and 301.0 as one number
            ValueNode zipText = analysis.root.getObjectNode().getOrCreateChild("zip", FieldType.STRING);
            ValueNode zipNumber = analysis.root.getObjectNode().getOrCreateChild("zip", FieldType.NUMBER);
            List.of("0301", "0301", "301").forEach(zip -> collector.collect(zipText, zip));
            List.of(301, 301.0).forEach(zip -> collector.collect(zipNumber, zip));
            assertEquals(List.of(Map.entry("0301", 2L), Map.entry("301", 1L)), topValues(zipText));
            assertEquals(List.of(Map.entry("301", 2L)), topValues(zipNumber));
        } finally {
            pump(display);
            shell.dispose();
        }
    }

    @Test
    void popUpMenusStillOpenOnceItsChartsStarted() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        Menu[] menu = new Menu[1];
        Listener shown = e -> menu[0] = e.widget instanceof Menu ? (Menu) e.widget : menu[0];
        try {
            shell.setSize(1400, 900);
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            shell.open();
            window.openSchemaExplorer();
            wait(display);

            // a real right-click on the Schema tab shows its tab menu
            display.addFilter(SWT.Show, shown);
            ContentTabItem tab = window.getDocumentTabs().getActiveTab();
            Rectangle at = display.map(tab.getParent(), null, tab.getBounds());
            Robot robot = new Robot();
            robot.mouseMove(at.x + 5, at.y + at.height / 2);
            wait(display);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            wait(display);
            assertTrue(menu[0] != null && menu[0].isVisible(), "tab menu shown");
            menu[0].setVisible(false);
        } finally {
            display.removeFilter(SWT.Show, shown);
            pump(display);
            shell.dispose();
        }
    }

    private static List<?> topValues(ValueNode node) {
        return node.streamChildren().filter(s -> s instanceof TopValues).map(s -> ((TopValues) s).getTopValues()).findFirst().get();
    }

    /** Runs the UI for two seconds. */
    private static void wait(Display display) {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /** Collects the texts and the value histogram's bar heights (its buckets are "[from, to)"). */
    private static void visit(Node node, List<String> texts, List<Object> shares) {
        if (node instanceof Text) {
            texts.add(((Text) node).getText());
        }
        if (node instanceof BarChart) {
            for (XYChart.Series<?, ?> series : ((BarChart<?, ?>) node).getData()) {
                series.getData().stream().filter(d -> d.getXValue().toString().startsWith("["))
                        .forEach(d -> shares.add(d.getYValue()));
            }
        }
        if (node instanceof Parent) {
            ((Parent) node).getChildrenUnmodifiable().forEach(child -> visit(child, texts, shares));
        }
    }

    /** Runs the queued UI work (for three seconds at most). */
    private static void pump(Display display) {
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline && display.readAndDispatch()) {
        }
    }

    private static <T> void collect(Control control, Class<T> type, List<T> found) {
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, type, found);
            }
        }
    }
}
