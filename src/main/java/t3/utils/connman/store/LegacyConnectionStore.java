package t3.utils.connman.store;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

import app.utils.AppPaths;
import app.utils.connman.ConnectionFileOwner;
import t3.utils.ai.MasterKeyStore;

/**
 * The connection file of older versions, {@code connections.settings} in the user's settings
 * folder, whose entries {@code app.utils.connman.LegacyConnectionUpgrade} upgrades by their file version. Its
 * passwords are converted and the file deleted as those of {@link ConnectionFileStore} are.
 */
public class LegacyConnectionStore extends ConnectionFileStore implements ConnectionFileOwner {

    /** The name of the legacy connection file in the user's settings folder. */
    static final String FILE_NAME = "connections.settings";

    private final boolean readOnly;

    /**
     * @param readOnly when true the file is only read: passwords are not converted and the file
     *                 is not deleted
     */
    public LegacyConnectionStore(boolean readOnly) {
        this(null, readOnly);
    }

    public LegacyConnectionStore(Shell shell, boolean readOnly) {
        super(shell);
        this.readOnly = readOnly;
    }

    @Override
    protected List<Path> getFiles() {
        final List<Path> files = new ArrayList<>();
        final Path file = AppPaths.resolve(FILE_NAME);
        if (file != null && Files.isRegularFile(file)) {
            files.add(file);
        }
        return files;
    }

    @Override
    public void convertPasswords(MasterKeyStore current, MasterKeyStore target) {
        if (!readOnly) {
            super.convertPasswords(current, target);
        }
    }

    @Override
    public void deleteLegacyFiles() {
        if (!readOnly) {
            super.deleteLegacyFiles();
        }
    }
}
