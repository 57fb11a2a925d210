package t3.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.tool.ToolUnavailableException;
import app.tool.ElevatedExecutable;
import app.tool.ToolDefinitionResolver;
import app.utils.ServiceType;
import app.utils.connman.Connection3;
import t3.utils.executable.ToolDefinition;
import t3.utils.executable.ToolException;

/**
 * The mongorestore executable configured in the settings, run with a connection's arguments to
 * import BSON dumps (an archive or a dump folder). Its progress lines are read as mongodump's are,
 * by {@link app.tool.MongoDumpExecutable#parse}.
 */
public class MongoRestore extends ElevatedExecutable {

    private static final String TOOL_NAME = "mongorestore";

    protected MongoRestore(String path, String version) throws ToolUnavailableException {
        super(path, version);
    }

    /**
     * The mongorestore at the path; a null or "auto" version is read from the tool itself.
     */
    public static MongoRestore create(String path, String version) throws ToolUnavailableException {
        return new MongoRestore(path, version);
    }

    /**
     * @throws ToolException when mongorestore is not configured or cannot be found
     */
    public static MongoRestore create(Connection3 connection, ToolDefinitionResolver settings) throws ToolException {
        ToolDefinition tool = settings.resolveFlag(TOOL_NAME);
        if (tool == null) {
            throw new ToolUnavailableException(TOOL_NAME + " is not configured.");
        }
        return new MongoRestore(tool.resolvePath(), tool.getVersionString());
    }

    @Override
    protected List getDefaultArgs(Connection3 connection) {
        return Collections.emptyList();
    }

    /**
     * An option with a value is passed as "--flag=value", one without as "--flag".
     */
    @Override
    protected List formatArgs(List programArguments) {
        List<String> args = new ArrayList<>();
        for (Object arg : programArguments) {
            ServiceType option = (ServiceType) arg;
            args.add(option.getValue() == null ? option.getName() : option.getName() + "=" + option.getValue());
        }
        return args;
    }
}
