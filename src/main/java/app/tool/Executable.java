/*
 * Models an external command-line tool checked at construction: the path must parse, exist, not be
 * a directory and be executable; its options come from parsing its "--help" output, cached per
 * path string, and must be non-empty; its version is parsed from the given string or detected by
 * running the tool, then checked by isVersionSupported. newFlag checks argument names against
 * those options, and startProcess builds the command from the subclass's default args followed by
 * the caller's, formatted by formatArgs and quoted on Windows. As a KeyValueStore, hasKey and
 * getKeys expose the options, while lookup, store and getNames use a separate properties map.
 */
package app.tool;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.KeyValueStore;
import app.utils.OperatingSystem;
import app.utils.ServiceType;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import t3.utils.executable.ToolBundle;
import t3.utils.executable.ToolVersion;

/**
 * Represents an executable (such as the mongo shell) which has options
 * and a version.
 * <p>
 * Subclasses may check whether the version is supported.
 *
 */
public abstract class Executable implements KeyValueStore {

    /**
     * Matches a "--name" option followed by "=", whitespace, a comma or line end, or a "/name"
     * option of two or more word characters followed by ":", whitespace, a comma or line end; both
     * must start the line or follow whitespace. "  --host=<h>" yields host.
     */
    private static final List<Pattern> OPTION_PATTERNS = Arrays.asList(
            Pattern.compile("(^|\\s)--(?<option>\\w+)(=|\\s|,|$)"),
            Pattern.compile("(^|\\s)/(?<option>\\w{2,})(:|\\s|,|$)")
    );

    /**
     * Version string as configured
     */
    private final String versionString;
    /**
     * Free per-instance map behind lookup and store, unrelated to the option set.
     */
    protected final Map properties;
    /**
     * Options
     */
    private final Set supportedOptions;
    /**
     * Executable path
     */
    private final Path path;
    /**
     * Version
     */
    private final ServerVersion version;

    /**
     * Checks run in order: path, file checks, options, version, support; the first failure throws
     * ToolUnavailableException.
     */
    protected Executable(final String executable, final String versionString) throws ToolUnavailableException {
        try {
            this.path = Paths.get(executable);
        } catch (final InvalidPathException e) {
            throw new ToolUnavailableException(executable + " path is invalid: " + e.getMessage(), e);
        }

        if (!Files.exists(path)) {
            throw new ToolUnavailableException("File " + executable + " could not be found");
        }

        if (Files.isDirectory(path)) {
            throw new ToolUnavailableException(executable + " is a directory, not a file");
        }

        if (!Files.isExecutable(path)) {
            throw new ToolUnavailableException("File " + executable + " is not executable");
        }

        this.versionString = versionString;
        properties = new HashMap<>();

        final SupportedOptionsCache optionsCache = SupportedOptionsCache.getInstance();
        // The help command runs only when the cache has no options for this exact string, so a
        // second instance with the same path reuses the first result.
        if (!optionsCache.hasOptions(executable)) {
            optionsCache.putOptions(executable, queryOptions(executable));
        }

        supportedOptions = new ImmutableSet.Builder().addAll(optionsCache.getOptions(executable)).build();

        // An empty set means no help line matched OPTION_PATTERNS.
        if (supportedOptions.isEmpty()) {
            throw new ToolUnavailableException("The executable '" + executable + "' is invalid (does not support any options).");
        }

        // Null or the AUTO version string makes detectVersion run the tool; any other string must
        // parse, or construction fails.
        if (versionString == null || ToolVersion.AUTO.getVersionString().equals(versionString)) {
            version = detectVersion();
            Logger.debug("Read version {0}", version);
        } else {
            version = parseVersion(versionString);
            if (version == null) {
                throw new ToolUnavailableException("Failed to parse version string " + versionString);
            }
            Logger.debug("Parsed version string {0} as {1}", versionString, version);
        }

        // This runs last, once version is set, so an override can read getVersion.
        if (!isVersionSupported()) {
            throw new ToolUnavailableException(String.format("MongoToolVersion %s of %s is not supported", version.toFullString(), executable));
        }
    }

    public String getVersionString() {
        return versionString;
    }

    protected ServerVersion parseVersion(String versionString) {
        // Loose parsing is tried first and strict parsing only as a fallback; null means both
        // failed.
        ServerVersion v = ServerVersion.parseLoose(versionString);
        if (v == null) {
            v = ServerVersion.parseStrict(versionString);
        }
        return v;
    }


    @Override
    public boolean hasKey(final String key) {
        return supportedOptions.contains(key);
    }

    @Override
    public Set getKeys() {
        return supportedOptions;
    }

    public final ToolProcess startWithArgs(final Connection3 connection, final ServiceType... args) throws IOException {
        // Zero varargs give an empty list, so only the default args are passed.
        final List list = args.length > 0 ? Arrays.asList(args) : Collections.emptyList();
        return startProcess(connection, list);
    }

    public CommandBuilder builder(final Connection3 connection) {
        return new CommandBuilder(this, connection);
    }

    @Override
    public Path getRootPath() {
        return path;
    }

    public ServerVersion getVersion() {
        return version;
    }

    @Override
    public Object lookup(final String key) {
        return properties.get(key);
    }

    @Override
    public Object store(final String key, final Object value) {
        return properties.put(key, value);
    }

    @Override
    public Set getNames() {
        return properties.keySet();
    }

    public ServiceType newFlag(final String flag, final String value) {
        final ServiceType serviceType = new ServiceType(flag, value);
        // The name must appear exactly as stored, including its "--" prefix, or UnsupportedOptionException is
        // thrown.
        if (!hasKey(flag)) {
            throw new UnsupportedOptionException(serviceType, path);
        }
        return serviceType;
    }

    public ServiceType flagFor(final DumpOption opt, final String arg) {
        return newFlag(opt.getFlag(), arg);
    }

    public ServiceType flagFor(final DumpOption flag) {
        return flagFor(flag, null);
    }

    /**
     * Re-checks an existing flag's name against this executable's options, so
     * CommandBuilder.addArgs rejects flags the tool does not list.
     */
    ServiceType copyFlag(final ServiceType flag) {
        return newFlag(flag.getName(), flag.getValue());
    }


    /**
     * Startup external process.
     *
     * @param configuration
     * @param command
     * @return ToolProcess object.
     * @throws ToolUnavailableException
     */
    ToolProcess startProcess(final Connection3 configuration,
                            final List command) throws ToolUnavailableException {

        // Default args come first, then the command; ElevatedExecutable's connection args arrive
        // inside command and so follow the defaults.
        final List fullProgram = new ArrayList(getDefaultArgs(configuration));
        fullProgram.addAll(command);

        ProcessBuilder pb = buildProcess(fullProgram);
        final String token = configuration.getAwsSessionToken();
        final AuthMechanism authMechanism = configuration.getAuthMechanism();

        //some specifics
        if (AuthMechanism.MONGODB_AWS.equals(authMechanism) && !Strings.isNullOrEmpty(token)) {
            pb.environment().put("AWS_SESSION_TOKEN", token);
        }

        return new ToolProcess(this, pb);
    }

    /**
     * To be overwritten if mongos version is verified
     *
     * @throws ToolUnavailableException With error message why mongo version is not supported
     */
    protected boolean isVersionSupported() throws ToolUnavailableException {
        return true;
    }

    /**
     * Uses an empty prefix; subclasses can call buildProcessWithArgs with their own list to place
     * words before the executable path.
     */
    protected ProcessBuilder buildProcess(final List programArguments) {
        return buildProcessWithArgs(new ArrayList<>(), programArguments);
    }

    protected final ProcessBuilder buildProcessWithArgs(final List args,
                                                        final List programArguments) {
        // The executable path follows whatever the caller already put in args.
        args.add(path.toString());

        List<String> formatedArgs = formatArgs(programArguments);

        if (OperatingSystem.isWindows()) {
            // On Windows, each run of backslashes just before a quote or at the end is doubled and the quote
            // escaped, then the whole argument is quoted. For example, a"b becomes "a\"b" and a\"b
            // becomes "a\\\"b".
            formatedArgs = formatedArgs.stream()
                    .map(arg -> arg.replaceAll("((\\\\)*)[\"]", "$1$1\\\\\""))
                    .map(arg -> arg.replaceAll("(\\\\+)$", "$1$1"))
                    .map(arg -> "\"" + arg + "\"")
                    .collect(Collectors.toList());
        }

        args.addAll(formatedArgs);

        // HOME is set to the absolute user.home path, or AppPaths.DEFAULT_USER_HOME when that
        // property is unset, and stderr is merged into stdout so a single reader sees all output.
        final ProcessBuilder pb = new ProcessBuilder(ImmutableList.copyOf(args));
        final String userHome = System.getProperty("user.home", AppPaths.DEFAULT_USER_HOME);
        pb.environment().put("HOME", Paths.get(userHome).toAbsolutePath().toString());
        configureEnvironment(pb);
        pb.redirectErrorStream(true);
        return pb;
    }

    protected abstract List getDefaultArgs(Connection3 connection3);

    protected abstract List formatArgs(List programArguments);

    public ServerVersion detectVersion() {
        try {
            // Goes through buildProcess, so formatArgs and the environment setup apply, but
            // getDefaultArgs does not, unlike startProcess.
            final ServiceType versionFlag = new ServiceType(DumpOption.VERSION.getFlag(), null);
            final ProcessBuilder pb = buildProcess(Collections.singletonList(versionFlag));
            final ToolProcess toolProcess = new ToolProcess(this, pb);

            try (BufferedReader rdr = new BufferedReader(
                    new InputStreamReader(toolProcess.getInputStream(), StandardCharsets.UTF_8))) {
                String line;

                // The first line that parses as a version wins and the process is terminated. If
                // output ends without one, or an IOException occurs, ToolUnavailableException is thrown.
                while ((line = rdr.readLine()) != null) {
                    final ServerVersion version = this.parseVersion(line);
                    if (version != null) {
                        toolProcess.terminate();
                        return version;
                    }
                }
            }

        } catch (final IOException ex) {
            // The error is only logged; control falls through to the exception below.
            Logger.error(ex, "Unable to find version");
        }

        throw new ToolUnavailableException("could not detect software version of " + path);
    }

    private static Set queryOptions(final String executablePath) throws ToolUnavailableException {
        List tgtCols = runHelpCommand(executablePath);

        // The help command sometimes returns no output, so retry a few times
        int loopCount = 0;
        // The loop condition is checked only while the output is empty, giving at most five
        // retries, six runs in all. After an interrupt the flag stays set, so each later sleep
        // throws at once and the remaining retries end without running the command.
        while ((tgtCols.isEmpty() && ++loopCount <= 5)) {
            try {
                Logger.error("MongoDB Shell help command returned no output. Retrying (" + loopCount + "/5) ...");
                // short pause before retrying
                Thread.sleep(100);
                tgtCols = runHelpCommand(executablePath);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // If every run was empty, this returns an empty set and the constructor then throws.
        return parseOptions(tgtCols);
    }

    private static List runHelpCommand(final String executablePath) {
        final List tgtCols = new ArrayList<>();
        int toolExit = 0;

        boolean success;
        try {
            final ProcessBuilder pb = new ProcessBuilder(executablePath, "--help");
            pb.redirectErrorStream(true);
            configureEnvironment(pb);
            final Process p = pb.start();
            String line;
            final BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            final long startTime = System.currentTimeMillis();

            // The 10-second limit is checked only after readLine returns, so a blocked read is not
            // cut short; a line that arrives after the limit is dropped.
            while ((line = in.readLine()) != null && (System.currentTimeMillis() - startTime < 10000)) {
                tgtCols.add(line);
            }

            // waitFor allows up to another 10 seconds; a false result leads to the too-long
            // exception after destroy.
            success = p.waitFor(10000, TimeUnit.MILLISECONDS);

            if (success) {
                toolExit = p.exitValue();
            }

            try {
                // destroy is called whether the process exited or is still running.
                p.destroy();
            } catch (final Exception e) {
                Logger.warn(e);
            }
        } catch (final Exception e) {
            Logger.warn(e, "Encountered exception whilst attempting to determine supported options of shell executable '" + executablePath + "'.");
            // Any failure, including failure to start, is rethrown as ToolUnavailableException.
            throw new ToolUnavailableException(e);
        }

        if (!success) {
            throw new ToolUnavailableException("The executable '" + executablePath + "' took too long to finish");
        }

        // A non-zero exit turns the captured output lines into the exception message.
        if (toolExit != 0) {
            throw new ToolUnavailableException(StringUtils.join(tgtCols, '\n'));
        }
        return tgtCols;
    }

    private static void configureEnvironment(final ProcessBuilder pb) {
        // DYLD_LIBRARY_PATH is set only when ToolBundle.macBundlePath returns a value.
        ToolBundle.macBundlePath()
                .ifPresent(dylibPath -> pb.environment().put("DYLD_LIBRARY_PATH", dylibPath));
    }

    public static Set parseOptions(final List tgtCols) {
        final Set output = new HashSet<>();
        for (final String column : (List<String>) tgtCols) {
            // Every option is stored with a "--" prefix, even one found in "/name" form, so hasKey
            // and newFlag expect names like "--host".
            extractOption(column).ifPresent(opt -> output.add("--" + opt));
        }
        return output;
    }

    public static Optional extractOption(final String tgtCol) {
        if (Strings.isNullOrEmpty(tgtCol)) {
            return Optional.empty();
        }

        // The first pattern with a match wins, and only its first match is used, so "--host,
        // --port" gives just host, while "-h, --help" gives help.
        return OPTION_PATTERNS.stream()
                .map(p -> p.matcher(tgtCol))
                .filter(Matcher::find)
                .map(m -> m.group("option"))
                .findFirst();
    }

    /**
     * Delegates to ServerVersion.isAtLeastParts, so a call with 4, 2, 0 tests for version 4.2.0 or
     * newer.
     */
    public boolean isVersionInRange(int leastMajor, int leastMinor, int leastPoint) {
        return version.isAtLeastParts(leastMajor, leastMinor, leastPoint);
    }

}
