package t3.utils.docexport;

import java.nio.file.Path;

import t3.utils.export.ContainerKey;
import t3.utils.export.IoContainer;
import t3.utils.tasks.docexport.io.target.ExportTarget;

/**
 * Turns the containers that export units name (files, the shell) into the targets that the
 * export writes to.
 */
public interface ExportColumnMapper {

    /**
     * Gives the target that the export writes to for that container.
     */
    ExportTarget toExportTarget(IoContainer container);

    Path toPath(ContainerKey container);
}
