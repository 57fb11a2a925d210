package t3.eldanex.gui.ssh.store;

import java.util.Optional;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.ssh.assignment.AssociationStore;
import t3.eldanex.gui.store.FileStore;
import t3.eldanex.gui.store.SshCredentialStore;
import app.utils.AppPaths;
import app.utils.MapFileStorage;
import t3.utils.connman.repository.ConnectionRepository;

/**
 * A facade for accessing SSH credential management functionality. This singleton class
 * provides static methods to initialize the credential service.
 * <p>
 * Once initialized, the service can be accessed via {@link #getInstance()} to perform operations
 * such as creating, updating, removing, or assigning credentials to connections.
 * </p>
 */
public final class SshCredentials
{
    /**
     * Credentials and associations share this storage root but use separate list paths.
     */
    private final static String STORE_NAME = "3t.credentials";
    private static final String CREDENTIALS_LIST_KEY = "studio3t.ssh_credentials.list";
    private static final String ASSOCIATIONS_LIST_KEY = "studio3t.ssh_credential_associations.list";

    /**
     * Null until initialize runs and again after reset; callers must handle an empty Optional.
     */
    private static CredentialService instance = null;

    private SshCredentials() {}

    public static void reset()
    {
        instance = null;
    }

    /**
     * Calling this again replaces the previous instance with fresh stores.
     */
    public static void initialize(ConnectionRepository connectionRepository) throws Exception
    {
        instance = new CredentialService(
                new SshCredentialStore(new MapFileStorage(STORE_NAME), AppPaths.getListPath(CREDENTIALS_LIST_KEY)),
                connectionRepository,
                new AssociationStore(new FileStore(new MapFileStorage(STORE_NAME), AppPaths.getListPath(ASSOCIATIONS_LIST_KEY)))
        );
    }

    public static Optional getInstance()
    {
        if (instance == null)
            Logger.debug("SSH CREDENTIAL IS NOT AVAILABLE.");
        // Empty when not initialized; the debug log marks that case.
        return Optional.ofNullable(instance);
    }

}
