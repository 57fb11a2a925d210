package t3.eldanex.gui.masking;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectionManager2;
import t3.utils.operations.OperationManager;

/**
 * The main window's data masking service, made by the application controller with the window's
 * operations, the saved connections and the shell its dialogs open over; the controller hands it
 * out through {@code Indexer.getDataMasking()}.
 */
public class DataMaskingService {

    private final OperationManager operations;
    private final ConnectionManager2 connections;
    private final Supplier<Shell> shellSupplier;

    public DataMaskingService(OperationManager operations, ConnectionManager2 connections, Supplier<Shell> shellSupplier) {
        this.operations = operations;
        this.connections = connections;
        this.shellSupplier = shellSupplier;
    }
}
