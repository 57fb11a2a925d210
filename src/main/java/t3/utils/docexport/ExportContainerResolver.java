/*
 * Maps I/O containers to export destinations: a ContainerKey becomes a file target built from its
 * path string, and a ShellContainer becomes a shell target bound to the application window's
 * shell. Any other container, including null, raises UnsupportedOperationException. toPath returns
 * the key's own path unchanged.
 */
package t3.utils.docexport;

import java.nio.file.Path;

import app.eldanex.gui.AppWindow;
import t3.utils.export.ContainerKey;
import t3.utils.export.IoContainer;
import t3.utils.export.ShellContainer;
import t3.utils.tasks.docexport.io.target.ExportFileTarget;
import t3.utils.tasks.docexport.io.target.ExportShellTarget;
import t3.utils.tasks.docexport.io.target.ExportTarget;

/**
 * Resolver that converts IO containers to export targets and file containers to paths.
 */
public class ExportContainerResolver implements ExportColumnMapper {
    
    @Override
    public ExportTarget toExportTarget(IoContainer container) {
        if (container instanceof ContainerKey) {
            ContainerKey key = (ContainerKey) container;
            return new ExportFileTarget(key.getPath().toString());
        } else if (container instanceof ShellContainer) {
            return new ExportShellTarget(AppWindow.getShell());
        }
        throw new UnsupportedOperationException("Unrecognized IOContainer: " + container);
    }
    
    @Override
    public Path toPath(ContainerKey container) {
        return container.getPath();
    }
}
