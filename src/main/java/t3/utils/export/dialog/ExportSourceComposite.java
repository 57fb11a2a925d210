package t3.utils.export.dialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.FileFilters;
import app.utils.SourceKind;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.node.ExportNode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.messages.MessageType;
import t3.utils.swt.FileChooser;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/** A panel that shows the view of the current source. */
public abstract class ExportSourceComposite extends Composite {

    /** The unit being updated. */                         
    protected ExportUnit collection;  
    
    /** The callback method invoked when the source changes. */
    protected Runnable onChange;  
    
    /** A data supplier function. */
    protected Supplier dataSupplier;
    
    /** Creates a new source panel.
     * 
     *  @param parent       the parent component {@link Composite}
     *  @param style        the component style
     *  @param collectionExport a document collection export unit
     *  @param onChange     the callback invoked when the source changes
     */
    public ExportSourceComposite(Composite parent, int style, ExportUnit collectionExport, Runnable onChange) {
    	// Without a data supplier the field stays null.
    	this(parent, style, collectionExport, onChange, null);
    }

    /** Creates a new source panel that uses a specific provider for its data.
     * 
     *  @param parent       the parent component {@link Composite}
     *  @param style        the component style
     *  @param collectionExport a document collection export unit
     *  @param onChange     the callback invoked when the source changes
     *  @param dataSupplier the data supplier function (opt)
     */
    public ExportSourceComposite(Composite parent, int style, ExportUnit collectionExport, Runnable onChange, Supplier dataSupplier) {
        super(parent, style);
        this.collection = collectionExport;
        this.onChange = onChange;
        this.dataSupplier = dataSupplier;
        // buildUi runs last, after the fields are assigned, so subclasses can already read
        // collection and onChange while building.
        setLayout(LayoutFactory.builder().margins(0, 0).build());
        setLayoutData(GridDataBuilder.builder().padding(4, 4).grab(true, true).build());
        buildUi();
    }

    /** Builds the user interface created by the constructor. */
    protected abstract void buildUi();
    
    /** Returns the preferred width. 
     * @return the preferred width*/
    public abstract int getPreferredWidth();
    
    /** Puts the current query on the clipboard. */
    public abstract void copyToClipboard();
    
    /** Pastes a query from the clipboard. 
     * 
     * @param connectionId  the connection ID
     * @param queryText     the query text
     */
    public abstract void pasteQuery(UUID connectionId, String queryText);

    /** Refreshes the panel. */
    @Override
    public abstract void update();
    
    /** Returns the source kind handled by this composite 
     * @return the source kind */
    public abstract SourceKind getSourceKind();

    /** Loads the export data from a file. 
     * @param sourceNode the source node*/
    protected void loadFromFile(ExportNode sourceNode) {
        SourceKind kind = getSourceKind();
        FileFilters[] filters = kind.getFileFilters();
        try {
            // The dialog title is built from the source kind's name, and its filters come from the
            // same kind.
            FileChooser fd = new FileChooser(UiThread.getDisplay().getActiveShell(), "Open " + kind.getName()).setFilters(filters);
            File file = fd.open();
            // A null file means the dialog was cancelled, and then nothing is loaded.
            if (file != null) {
                // The file is read in the platform default charset, not a fixed encoding.
                String fileText = Files.readString(file.toPath(), Charset.defaultCharset());
                pasteQuery(sourceNode.getConnectionId(), fileText);
            }

        } catch (Throwable e) {
            MessageDialogs.showError(UiThread.getDisplay().getActiveShell(), "Execution Error", "Could not execute the operation. Please try again.", e);
            Logger.error(e, "Could not execute the operation. Please try again.");
        }
    }

    /** Asks whether a pasted query with another collection name keeps the current collection,
     *  switches to the pasted one, or is cancelled. */
    protected PasteChoice resolvePaste(UUID connectionId, String collectionName) {

        // An unknown connection or a query with no collection name skips the prompt and keeps the
        // current collection.
        if (AppWindow.getInstance().getMongoDbApp().findConnection(connectionId, false) == null || collectionName == null)
            return PasteChoice.KEEP;
        
        if (!collectionName.equals(collection.getSource().getCollectionName())) {
            final int LABEL_KEEP = 0;
            final int LABEL_SWITCH = 1;
            final int LABEL_CANCEL = 2;
            String[] labels = new String[] {"Keep current collection", "Switch to query collection", "Cancel"};
            // Switch is the default button and Cancel is the value returned when the dialog is
            // dismissed.
            int option = MessageDialogs.ask(UiThread.getDisplay().getActiveShell(), "Paste query", 
                    "The pasted query contains a collection name that is different from the current collection.\n" +
                    "Would you like to keep the current collection or switch to the collection in the pasted query?",
                    MessageType.INFORMATION.imageID, "ExportSourceComposite::pasteDifferentVersion2", labels, LABEL_SWITCH, LABEL_CANCEL);
            
            switch (option) {
            case LABEL_KEEP: return PasteChoice.KEEP;
            case LABEL_SWITCH: return PasteChoice.SWITCH;
            // Any answer other than keep or switch, closing the dialog included, counts as cancel.
            default: return PasteChoice.CANCEL;
            }
        }
        
        return PasteChoice.KEEP;

    }

}
