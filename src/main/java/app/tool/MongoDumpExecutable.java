package app.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.ServiceType;
import app.utils.connman.Connection3;
import t3.utils.executable.ToolDefinition;
import t3.utils.executable.ToolException;

/**
 * The mongodump executable configured in the settings, run with a connection's arguments, and
 * the reader of the progress lines that the MongoDB tools print.
 */
public class MongoDumpExecutable extends ElevatedExecutable {

    private static final String TOOL_NAME = "mongodump";

    /** "[####....]  shop.orders  101/1000  (10.1%)" */
    private static final Pattern PROGRESS = Pattern.compile("\\[[#.]*\\]\\s+([^.\\s]+)\\.(\\S+)\\s+(\\d+)/(\\d+)");
    /** "writing shop.orders to dump/shop/orders.bson" */
    private static final Pattern WRITING = Pattern.compile("writing ([^.\\s]+)\\.(\\S+) to (.+?)\\s*$");
    /** "done dumping shop.orders (1000 documents)" */
    private static final Pattern DUMPED = Pattern.compile("done dumping ([^.\\s]+)\\.(\\S+) \\((\\d+) documents?\\)");
    /** "finished restoring shop.orders (1000 documents, 0 failures)" */
    private static final Pattern RESTORED = Pattern.compile("finished restoring ([^.\\s]+)\\.(\\S+) \\((\\d+) documents?, (\\d+) failures?\\)");
    /** "restoring shop.orders from dump/shop/orders.bson" */
    private static final Pattern RESTORING = Pattern.compile("restoring ([^.\\s]+)\\.(\\S+) from (.+?)\\s*$");
    /** "Failed: ..." */
    private static final Pattern FAILED = Pattern.compile("Failed: (.*)$");

    protected MongoDumpExecutable(String path, String version) throws ToolUnavailableException {
        super(path, version);
    }

    /**
     * The mongodump at the path; a null or "auto" version is read from the tool itself.
     */
    public static MongoDumpExecutable create(String path, String version) throws ToolUnavailableException {
        return new MongoDumpExecutable(path, version);
    }

    /**
     * @throws ToolException when mongodump is not configured or cannot be found
     */
    public static MongoDumpExecutable create(Connection3 connection, ToolDefinitionResolver settings) throws ToolException {
        ToolDefinition tool = settings.resolveFlag(TOOL_NAME);
        if (tool == null) {
            throw new ToolUnavailableException(TOOL_NAME + " is not configured.");
        }
        return new MongoDumpExecutable(tool.resolvePath(), tool.getVersionString());
    }

    public ServiceType createOption(DumpOption option, String value) {
        return flagFor(option, value);
    }

    public boolean supportsFlag(String flag) {
        return hasKey(flag);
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

    /**
     * Reads one output line of mongodump or mongorestore and reports what it tells: a collection
     * started, its progress and total, its count when done, or a failure.
     */
    public static void parse(String line, StatusReporter reporter) {
        Matcher m = PROGRESS.matcher(line);
        if (m.find()) {
            reporter.reportTotal(m.group(1), m.group(2), Long.parseLong(m.group(4)));
            reporter.reportProgress(m.group(1), m.group(2), Long.parseLong(m.group(3)));
            return;
        }
        m = DUMPED.matcher(line);
        if (m.find()) {
            reporter.reportCount(m.group(1), m.group(2), "dump", Long.parseLong(m.group(3)));
            reporter.reportEnd(m.group(1) + "." + m.group(2));
            return;
        }
        m = RESTORED.matcher(line);
        if (m.find()) {
            reporter.reportCount(m.group(1), m.group(2), "restore", Long.parseLong(m.group(3)));
            if (Long.parseLong(m.group(4)) > 0) {
                reporter.reportFailure(m.group(1) + "." + m.group(2));
            } else {
                reporter.reportEnd(m.group(1) + "." + m.group(2));
            }
            return;
        }
        m = WRITING.matcher(line);
        if (!m.find()) {
            m = RESTORING.matcher(line);
            if (!m.find()) {
                m = null;
            }
        }
        if (m != null) {
            reporter.reportStart(m.group(1) + "." + m.group(2));
            return;
        }
        m = FAILED.matcher(line);
        if (m.find()) {
            reporter.reportFailure(m.group(1));
        }
    }
}
