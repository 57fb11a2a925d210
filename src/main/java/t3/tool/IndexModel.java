package t3.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.tool.DocumentException;
import app.tool.ElevatedExecutable;
import app.tool.ExportSettings;
import app.utils.ServiceType;
import app.utils.connman.Connection3;
import t3.utils.executable.ToolDefinition;
import t3.utils.executable.ToolException;

/**
 * The mongorestore executable configured in the settings, run with a connection's arguments to
 * import BSON dumps (an archive or a dump folder). Its progress lines are read as mongodump's are,
 * by {@link app.tool.ConnectionContext#parse}.
 */
public class IndexModel extends ElevatedExecutable {

    /**
     * The key under which the settings hold mongorestore's definition.
     */
    private static final String TOOL_NAME = "mongorestore";

    protected IndexModel(String path, String version) throws DocumentException {
        super(path, version);
    }

    /**
     * The mongorestore at the path; a null or "auto" version is read from the tool itself.
     */
    public static IndexModel create(String path, String version) throws DocumentException {
        // Same as the constructor, offered for callers outside the class.
        return new IndexModel(path, version);
    }

    /**
     * @throws ToolException when mongorestore is not configured or cannot be found
     */
    public static IndexModel create(Connection3 connection, ExportSettings settings) throws ToolException {
        ToolDefinition tool = settings.resolveFlag(TOOL_NAME);
        if (tool == null) {
            // This is thrown when the settings hold no mongorestore definition.
            throw new DocumentException(TOOL_NAME + " is not configured.");
        }
        // Both the path and the version come from the settings' definition.
        return new IndexModel(tool.resolvePath(), tool.getVersionString());
    }

    @Override
    protected List getDefaultArgs(Connection3 connection) {
        // No arguments are added by default; all options come through formatArgs.
        return Collections.emptyList();
    }

    /**
     * An option with a value is passed as "--flag=value", one without as "--flag".
     */
    @Override
    protected List formatArgs(List programArguments) {
        List<String> args = new ArrayList<>();
        for (Object arg : programArguments) {
            // Every element must be a ServiceType, or the cast throws ClassCastException.
            ServiceType option = (ServiceType) arg;
            // No dashes are added here, so the name must carry them. For example, "--gzip" with no
            // value stays "--gzip", and "--nsInclude" with "db.*" becomes "--nsInclude=db.*".
            // Either way each option is one element.
            args.add(option.getValue() == null ? option.getName() : option.getName() + "=" + option.getValue());
        }
        return args;
    }
}
