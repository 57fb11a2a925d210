package t3.sharing.ui.folders.pages;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import app.resource.ResourceDetails;
import app.utils.connman.ConnectionManager2;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.BookmarkList;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.sharing.ResourceItem;

/**
 * Second page of the new shared folder wizard: the user's own saved queries and connections, of
 * which the checked ones are copied into the new folder.
 */
public class ResourceSharing extends WizardPage {

    /**
     * The map is linked so the results keep the table's order. Keys compare by identity, so two
     * resources with the same name stay separate.
     */
    private final Map<ResourceItem, ResourceDetails> offered = new LinkedHashMap<>();
    private Table table;

    protected ResourceSharing() {
        super("folderResources");
        setTitle("Resources");
        setDescription("Choose the saved queries and connections to put into the shared folder.");
    }

    @Override
    public void createControl(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(1, false));
        table = new Table(area, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Several kinds can return the same list object. The identity map offers each list only
        // once, since put returns null only on its first insert.
        Map<BookmarkList, Boolean> seen = new IdentityHashMap<>();
        for (ItemManager kind : ItemManager.values()) {
            if (seen.put(kind.getList(), Boolean.TRUE) == null) {
                for (Object o : kind.getList().copyItems()) {
                    // Every item must be a Bookmark; any other type throws ClassCastException.
                    Bookmark b = (Bookmark) o;
                    // Folders are not offered, only the items in them.
                    if (!b.isFolder()) {
                        offer(b, b.getLabel().getDisplayName());
                    }
                }
            }
        }
        // Connections are added after all bookmarks, so they come last in the table.
        ConnectionManager2.getInstance().getConnections().forEach(c -> offer(c, "connection"));
        setControl(area);
    }

    private void offer(ResourceDetails details, String kind) {
        ResourceItem item = new ResourceItem();
        item.setName(details.getName());
        item.setDescription(kind);
        offered.put(item, details);
        TableItem row = new TableItem(table, SWT.NONE);
        row.setText(details.getName() + " (" + kind + ")");
        // The row's data is the key into offered, which getResources uses to find the details.
        row.setData(item);
    }

    /**
     * @return The checked resources, each with its details
     */
    public Map<ResourceItem, ResourceDetails> getResources() {
        Map<ResourceItem, ResourceDetails> chosen = new LinkedHashMap<>();
        // Before createControl, or after disposal, the result is empty.
        if (table != null && !table.isDisposed()) {
            for (TableItem row : table.getItems()) {
                if (row.getChecked()) {
                    // The lookup works because the row holds the very key object put into offered.
                    chosen.put((ResourceItem) row.getData(), offered.get(row.getData()));
                }
            }
        }
        return chosen;
    }

    /**
     * @return How many resources of each kind are chosen, for the usage statistics
     */
    public Map<String, Integer> getTelemetryProperties() {
        Map<String, Integer> counts = new HashMap<>();
        // Counts are keyed by getJsonType(): two chosen resources of one type give that type the
        // count 2.
        getResources().values().forEach(d -> counts.merge(d.getConnectionContext().getJsonType(), 1, Integer::sum));
        return counts;
    }
}
