package t3.eldanex.gui.intellishell.paths;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.utils.TextUtils;
import t3.eldanex.gui.model.JobUnit;
import t3.eldanex.gui.model.PathDescriptor;
import t3.utils.export.node.ExportNode;

/**
 * The file that the output of a unit of an IntelliShell script task is written to.
 */
public final class TargetPaths {

    private TargetPaths() {
    }

    /**
     * The unit's own target when it has a valid one, else the calculated target.
     */
    public static String targetPath(ExportNode serverSource, JobUnit unit, String folder, String databaseName) {
        // A target that exists but is invalid also falls back to the calculated path.
        if (unit.getTarget() != null && unit.getTarget().isValid()) {
            return unit.getTarget().describe();
        }
        return refreshedTargetPath(serverSource, unit, folder, databaseName);
    }

    /**
     * The calculated target: in the folder (below a folder for the database, when one is given),
     * a file named after the unit's source and number, with the unit's extension; the server
     * source names the file when the unit has no source.
     */
    public static String refreshedTargetPath(ExportNode serverSource, JobUnit unit, String folder, String databaseName) {
        // The unit's own source wins. The server source only names the file when the unit has
        // none.
        ExportNode source = unit.getSource() != null ? unit.getSource() : serverSource;
        String sourceName = source == null ? null : new PathDescriptor(source).describe();
        // For example, source "orders", unit 3 and extension ".js" give toSafeName("orders") +
        // "_3.js". No source name gives "script". The extension must bring its own dot.
        String name = TextUtils.toSafeName(StringUtils.defaultIfBlank(sourceName, "script"))
                + (unit.getUnitNumber() != null ? "_" + unit.getUnitNumber() : "") + unit.getFileExtension();
        // A blank folder falls back to the user's home directory.
        Path base = Paths.get(StringUtils.defaultIfBlank(folder, System.getProperty("user.home")));
        if (StringUtils.isNotBlank(databaseName)) {
            base = base.resolve(TextUtils.toSafeName(databaseName));
        }
        return base.resolve(name).toString();
    }

    /**
     * The parts of the path; a relative path is taken as inside the folder.
     */
    public static List<String> splitPath(String path, String folder) {
        // A null path counts as an empty one.
        Path p = Paths.get(StringUtils.defaultString(path));
        if (!p.isAbsolute() && StringUtils.isNotBlank(folder)) {
            p = Paths.get(folder).resolve(p);
        }
        List<String> parts = new ArrayList<>();
        // Only absolute paths carry a root. Without one, the parts start with the first name.
        if (p.getRoot() != null) {
            // The root keeps its separator off, so joining the parts gives the path again.
            parts.add(StringUtils.removeEnd(p.getRoot().toString(), File.separator));
        }
        // Normalizing drops "." and resolves ".." before splitting. The root is not among these
        // names.
        p.normalize().forEach(part -> parts.add(part.toString()));
        return parts;
    }
}
