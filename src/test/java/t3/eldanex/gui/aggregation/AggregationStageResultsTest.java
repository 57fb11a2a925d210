package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.mongodb.AggregationOptions;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import org.bson.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import t3.utils.export.node.ExportNode;
import t3.utils.export.wizard.model.ExportWizardModel;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.state.StateManager;
import t3.utils.store.ViewType;

/**
 * The Aggregation Editor that the program opens on the selected collection shows each stage's
 * output in its own stage results panel and the whole pipeline's in the pipeline output panel, with
 * its page-size combo and page slider paging through the whole output, and View > Table View
 * showing the shown output as a table (Edit > Paste Document(s) off over it; its context menu's Export Documents naming it by the collection); completion in a stage's body offers the fields of the
 * documents that the stages before it put out. A duplicated tab runs on the tab's connection; a
 * duplicated or restored tab is titled without "*", and comes back with the stages it shows.
 */
class AggregationStageResultsTest {

    @Test
    void eachStageShowsItsOutputInItsPanel() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            client.getDatabase("shop").getCollection("orders").insertMany(List.of(
                    new Document("item", "pen").append("qty", 2), new Document("item", "pen").append("qty", 5),
                    new Document("item", "ink").append("qty", 1)));
            for (int i = 0; i < 116; i++) {
                client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen").append("qty", 0));
            }
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            window.getNavigator().getTreeViewer().setSelection(
                    new StructuredSelection(serverNode.findDatabaseNode("shop").findCollection("orders")));
            window.openAggregationEditor("test");
            AggregationEditorPanel editor = find(shell, AggregationEditorPanel.class).get(0);
            editor.loadQuery("q", AggregateQuery.of("shop", "orders", List.of(
                    Document.parse("{$match: {item: 'pen'}}"),
                    Document.parse("{$group: {_id: '$item', total: {$sum: '$qty'}}}")),
                    AggregationOptions.builder().build()));
            editor.initialize();

            editor.showStageResults(1, true);
            editor.showStageResults(2, true);
            while (display.readAndDispatch()) {
            }

            List<ResultsPanel> panels = find(shell, ResultsPanel.class);
            assertEquals(2, panels.size());
            ResultsPanel stagePanel = panels.stream().filter(p -> !(p instanceof PipelineOutputPanel)).findFirst().get();
            ResultsPanel pipelinePanel = panels.stream().filter(p -> p instanceof PipelineOutputPanel).findFirst().get();
            assertEquals(ResultsState.Results, stagePanel.getState());
            assertEquals(118, ((AggregationStageView) stagePanel.getDocsContent()).getOutput().size());
            List<Document> total = ((AggregationStageView) pipelinePanel.getDocsContent()).getOutput();
            assertEquals(1, total.size());
            assertEquals(7, ((Number) total.get(0).get("total")).intValue());
            assertTrue(stagePanel.titleLabel.getText().startsWith("Stage 1"));
            // the output's page-size combo and page slider show, the slider spanning the output's page
            shell.layout(true, true);
            Slider slider = find(pipelinePanel.getDocsContent(), Slider.class).get(0);
            for (Control pageControl : List.of(find(pipelinePanel.getDocsContent(), Combo.class).get(0), slider)) {
                Rectangle area = pageControl.getParent().getClientArea();
                Rectangle bounds = pageControl.getBounds();
                assertTrue(bounds.width > 20 && bounds.height > 10 && bounds.x + bounds.width <= area.width
                        && bounds.y + bounds.height <= area.height, pageControl + " " + bounds + " in " + area);
            }
            assertEquals(List.of(50, 50), List.of(slider.getMaximum(), slider.getThumb()));
            // the stage's 118 documents in pages of 20, kept by Refresh, through to the last page
            Combo sizes = find(stagePanel.getDocsContent(), Combo.class).get(0);
            sizes.select(sizes.indexOf("20"));
            sizes.notifyListeners(SWT.Selection, new Event());
            ((AggregationStageView) stagePanel.getDocsContent()).refreshItem.notifyListeners(SWT.Selection, new Event());
            while (display.readAndDispatch()) {
            }
            AggregationStageView stageView = (AggregationStageView) stagePanel.getDocsContent();
            Slider stageSlider = find(stageView, Slider.class).get(0);
            assertEquals(List.of("20", 118, 120, 20), List.of(find(stageView, Combo.class).get(0).getText(),
                    stageView.getOutput().size(), stageSlider.getMaximum(), stageSlider.getThumb()));
            find(stageView, ToolBar.class).stream().flatMap(b -> Arrays.stream(b.getItems()))
                    .filter(i -> "Skip to last page".equals(i.getToolTipText())).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
            assertEquals(18, stageView.getJson().split("\"pen\"", -1).length - 1);
            // Edit > Paste Document(s) stays off over the output in Tree view: it belongs to no collection
            stageView.setViewType(ViewType.TREE_VIEW);
            org.eclipse.swt.widgets.Menu edit = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&Edit")).findFirst().get().getMenu();
            edit.notifyListeners(SWT.Show, new Event());
            assertEquals(List.of(), Arrays.stream(edit.getItems()).filter(i -> i.getText().startsWith("&Paste") && i.getEnabled()).toList());
            // View > Table View shows the shown output as a table
            Arrays.stream(Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&View")).findFirst().get()
                    .getMenu().getItems()).filter(i -> i.getText().startsWith("T&able View")).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
            assertEquals(ViewType.TABLE_VIEW, stageView.getViewType());
            // Export Documents offers the output as the results of the aggregated collection, which names the file too
            List<String> exported = new ArrayList<>();
            display.timerExec(300, () -> Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof SourceDialog).forEach(s -> {
                ExportNode all = ((ExportWizardModel) ((SourceDialog) s.getData()).getCurrentPage().getWizard()).getExportConfig().documentsSource;
                exported.addAll(List.of(all.getLabel(), all.getCollectionName()));
                s.close();
            }));
            org.eclipse.swt.widgets.Menu context = find(stageView, org.eclipse.swt.widgets.Table.class).get(0).getMenu();
            context.notifyListeners(SWT.Show, new Event());
            Arrays.stream(context.getItems()).filter(i -> "Export Documents".equals(i.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of("Results of shop.orders", "shop.orders"), exported);

            // Ctrl+Space in a stage's body offers the collection's fields
            editor.selectStage(0);
            StageEditor stageEditor = find(shell, StageEditor.class).get(0);
            stageEditor.bodyEditor.setText("{it");
            ICompletionProposal[] proposals = stageEditor.bodyEditor.getContentAssistProcessor()
                    .computeCompletionProposals(stageEditor.bodyEditor.getViewer(), 3);
            Arrays.stream(proposals).filter(p -> p.getDisplayString().startsWith("item")).findFirst().get()
                    .apply(stageEditor.bodyEditor.getDocument());
            assertTrue(stageEditor.bodyEditor.getText().startsWith("{item"), stageEditor.bodyEditor.getText());

            // after the $group, a new stage is offered the fields that the $group puts out, in quotes too
            editor.addStage(2, true);
            stageEditor.setOperator("$sort");
            stageEditor.bodyEditor.setText("{\"");
            List<String> offered = Arrays.stream(stageEditor.bodyEditor.getContentAssistProcessor()
                    .computeCompletionProposals(stageEditor.bodyEditor.getViewer(), 2))
                    .map(ICompletionProposal::getDisplayString).collect(Collectors.toList());
            assertTrue(offered.containsAll(List.of("_id", "total")) && !offered.contains("item"), offered.toString());
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    @Test
    void aDuplicatedTabRunsOnTheTabsConnection() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            for (int i = 0; i < 24; i++) {
                client.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", i % 5));
            }
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            window.getNavigator().getTreeViewer().setSelection(
                    new StructuredSelection(serverNode.findDatabaseNode("shop").findCollection("orders")));
            window.openAggregationEditor("test");
            List<Document> pipeline = List.of(Document.parse("{$match: {qty: {$gt: 1}}}"),
                    Document.parse("{$group: {_id: '$qty', n: {$sum: 1}}}"));
            find(shell, AggregationEditorPanel.class).get(0).loadQuery("q",
                    AggregateQuery.of("shop", "orders", pipeline, AggregationOptions.builder().build()));
            // Duplicate Tab builds the copy from the tab's saved state
            window.openContent(find(shell, AggregationEditorPanel.class).get(0));
            AggregationEditorPanel copy = find(shell, AggregationEditorPanel.class).get(1);
            copy.showStageResults(2, true);
            while (display.readAndDispatch()) {
            }
            PipelineOutputPanel output = find(copy, PipelineOutputPanel.class).get(0);
            assertEquals(client.getDatabase("shop").getCollection("orders").aggregate(pipeline).into(new ArrayList<>()),
                    ((AggregationStageView) output.getDocsContent()).getOutput());
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    @Test
    void aDuplicatedTabComesBackWithTheStageAppliedInIt(@TempDir Path state) {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        for (int i = 0; i < 26; i++) {
            client.getDatabase("port").getCollection("cargo").insertOne(new Document("tons", i % 7).append("berth", i % 3));
        }
        ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
        Display display = Display.getDefault();
        StateManager.getInstance().clear(); // the tabs an earlier test left in the session
        try {
            // two starts on one state folder, the connection open before the tabs are restored
            for (int start = 0; start < 2; start++) {
                StateManager.initialize(state);
                Shell shell = new Shell(display);
                shell.setSize(1400, 900);
                shell.setLayout(new GridLayout());
                AppWindow window = AppWindow.create(shell);
                new AppController(window);
                window.createContents();
                window.showItems(new ArrayList<>(List.of(serverNode)));
                shell.open();
                while (display.readAndDispatch()) {
                    // the tabs the window restores from the session
                }
                if (start == 0) {
                    window.getNavigator().getTreeViewer().setSelection(
                            new StructuredSelection(serverNode.findDatabaseNode("port").findCollection("cargo")));
                    window.openAggregationEditor("test");
                    AggregationEditorPanel editor = find(shell, AggregationEditorPanel.class).get(0);
                    editor.loadQuery("q", AggregateQuery.of("port", "cargo", List.of(Document.parse("{$match: {tons: {$gt: 1}}}"),
                            Document.parse("{$sort: {tons: -1, _id: 1}}")), AggregationOptions.builder().build()));
                    editor.initialize();
                    // typed in the original: it is modified
                    find(editor, StageEditor.class).get(0).bodyEditor.getViewer().getTextWidget().setText("{tons: {$gt: 2}}");
                    window.openContent(editor);
                    while (display.readAndDispatch()) {
                    }
                    AggregationEditorPanel copy = find(shell, AggregationEditorPanel.class).get(1);
                    assertEquals(List.of("Aggregation: cargo*", "Aggregation: cargo"),
                            List.of(editor.getTabItem().getText(), copy.getTabItem().getText()));
                    // in the copy, stage 2 changed and applied
                    copy.selectStage(1);
                    StageEditor stageEditor = find(copy, StageEditor.class).get(0);
                    stageEditor.bodyEditor.getViewer().getTextWidget().setText("{berth: 1, _id: -1}");
                    find(stageEditor, org.eclipse.swt.widgets.Button.class).stream().filter(b -> b.getText().equals("Apply"))
                            .findFirst().get().notifyListeners(SWT.Selection, new Event());
                } else {
                    // the restored copy runs the stage applied in it, and the restored tabs are titled without "*"
                    List<AggregationEditorPanel> tabs = find(shell, AggregationEditorPanel.class);
                    tabs.get(1).execute(true);
                    while (display.readAndDispatch()) {
                    }
                    assertEquals(client.getDatabase("port").getCollection("cargo").aggregate(List.of(Document.parse("{$match: {tons: {$gt: 1}}}"),
                            Document.parse("{$sort: {berth: 1, _id: -1}}"))).into(new ArrayList<>()),
                            ((AggregationStageView) find(tabs.get(1), PipelineOutputPanel.class).get(0).getDocsContent()).getOutput());
                    assertEquals(List.of("Aggregation: cargo", "Aggregation: cargo"),
                            tabs.stream().map(tab -> tab.getTabItem().getText()).toList());
                }
                shell.close();
            }
        } finally {
            StateManager.getInstance().clear();
            while (display.readAndDispatch()) {
            }
            client.close();
            server.shutdownNow();
        }
    }

    private static <T> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
