package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTabRunTest.answer;
import static app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTabRunTest.child;
import static app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTabRunTest.toolItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.task.DataMaskingTask;
import eldanex.mongodb.app.AppController;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;

/**
 * The masking tab's rule column, its Move up behind the licence check, and a run refused while the
 * job's source connection is not in the connection list.
 */
class DataMaskingTabMoveTest {

    @TempDir
    Path home;

    @Test
    void moveUpStaysBehindTheLicenceAndRunNeedsASourceConnection() {
        System.setProperty("user.home", home.toString());
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            Map job = Document.parse("{id: '0b7e1a2c-1111-4222-8333-444455550000',"
                    + " sourceConnectionId: '0b7e1a2c-9999-4222-8333-444455550000', units: [{source: {database: 'shop',"
                    + " collection: 'people'}, target: {database: 'shop', collection: 'masked'}, rules: ["
                    + "{fieldPath: 'email', substitutionType: 'SHOW_FIRST_CHARACTERS'},"
                    + "{fieldPath: 'name', substitutionType: 'SUBSTITUTE_ENTIRE_STRING_VALUE'}]}]}");
            DataMaskingTask task = new DataMaskingTask("Mask people", DataMaskingJob.fromMap(job));
            EditorContainer tabs = window.getDocumentTabs();
            ContentTabItem item = tabs.addTab(tabs.getActiveFolder());
            DataMaskingTab tab = DataMaskingTab.create(item.getFolder(), item, task.getJob().getMaskingConfig(), task);
            item.setControl(tab);
            Display display = shell.getDisplay();

            Tree tree = child(tab, Tree.class);
            assertEquals("name", tree.getItem(0).getItem(1).getText(0));
            assertEquals("Substitute entire string value", tree.getItem(0).getItem(1).getText(1));
            tree.setSelection(tree.getItem(0).getItem(1));
            String[] message = new String[1];
            display.asyncExec(() -> answer(display, "Data masking", message));
            toolItem(tab, "Move up").notifyListeners(SWT.Selection, null);
            assertTrue(message[0].contains("is available in"), message[0]);
            assertEquals("email", task.getJob().getUnits().get(0).getRules().get(0).getFieldPath());

            display.asyncExec(() -> answer(display, "Data Masking", message));
            toolItem(tab, "Run").notifyListeners(SWT.Selection, null);
            assertEquals("Select source connection", message[0]);
        } finally {
            shell.dispose();
        }
    }
}
