package t3.utils.export.ui.model;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.eldanex.gui.schema.ExportFilterSettings;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.node.DatabaseSource;
import t3.utils.export.node.ExportNode;
import t3.utils.export.ui.model.types.QueryType;

/**
 * The change-source wizard of an export unit: it lists the databases and collections of the
 * unit's connection and, when finished, holds the chosen one as the new source node. Databases
 * can be chosen only for the formats that export whole databases (JSON, mongodump) and only when
 * the source is no query.
 */
public class ChangeSourceWizard extends Wizard {

    private final QueryType type;
    private final ExportFormat format;
    private final Connection2 connection;
    private final String databaseName;
    private final ExportFilterSettings filterSettings;
    private ExportNode node;

    public ChangeSourceWizard(QueryType type, ExportFormat format, Connection2 connection, String databaseName,
            ExportFilterSettings filterSettings) {
        this.type = type;
        this.format = format;
        this.connection = connection;
        this.databaseName = databaseName;
        this.filterSettings = filterSettings == null ? new ExportFilterSettings() : filterSettings;
        setWindowTitle("Change export source");
    }

    @Override
    public void addPages() {
        addPage(new SourcePage());
    }

    @Override
    public boolean performFinish() {
        return node != null;
    }

    public Connection2 getConnection() {
        return connection;
    }

    /** The chosen source, null until one is chosen. */
    public ExportNode getNode() {
        return node;
    }

    public ExportFilterSettings getFilterSettings() {
        return filterSettings;
    }

    private boolean databasesAllowed() {
        return type == QueryType.CONNECTION_TREE_ITEM && (format == ExportFormat.JSON || format == ExportFormat.MONGODUMP);
    }

    /** The databases of the connection with their collections; the unit's database expanded. */
    private final class SourcePage extends WizardPage {

        SourcePage() {
            super("source", "Change export source", null);
            setDescription("Choose the new source of the export unit.");
        }

        @Override
        public void createControl(Composite parent) {
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout(1, false));
            if (connection == null) {
                new Label(area, SWT.WRAP).setText("The connection of this export unit is not open.");
                setControl(area);
                setPageComplete(false);
                return;
            }
            Tree tree = new Tree(area, SWT.BORDER | SWT.SINGLE);
            tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            try {
                for (String database : connection.getDatabaseNames()) {
                    TreeItem dbItem = new TreeItem(tree, SWT.NONE);
                    dbItem.setText(database);
                    dbItem.setData(new DatabaseSource(connection.getId(), database));
                    for (String collection : connection.getCollectionNames(database, false, true)) {
                        TreeItem collItem = new TreeItem(dbItem, SWT.NONE);
                        collItem.setText(collection);
                        collItem.setData(new CollectionSource(connection.getId(), database, collection));
                    }
                    dbItem.setExpanded(database.equals(databaseName));
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "Cannot list the databases of {}", connection.getName());
                setErrorMessage("The databases can't be listed: " + e.getMessage());
            }
            tree.addListener(SWT.Selection, e -> {
                Object data = e.item == null ? null : e.item.getData();
                node = data instanceof CollectionSource || (data instanceof DatabaseSource && databasesAllowed())
                        ? (ExportNode) data : null;
                setPageComplete(node != null);
            });
            setControl(area);
            setPageComplete(false);
        }
    }
}
