package t3.utils.executable;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import t3.utils.store.AppSettings;

/**
 * A factory that creates ToolDefinition instances from a given tool name and source definition.
 *
 */
public class ToolFactory {

  /**
   * Groups: 1 name, 2 source key, 3 version (may be empty), 4 path after the first '|'. Name and
   * source cannot contain ':', e.g. "mongo:bundled:|" yields an empty version and an empty path.
   */
  private static final Pattern specPattern = Pattern.compile("^([^:]+):([^:]+):([^|]*)\\|(.*)$");
  /**
   * Keyed by Pair(name, version). Access is not synchronized, so concurrent callers can each build
   * and store their own instance.
   */
  private static final Map cache = new HashMap<>();

  public static ToolDefinition onPath(final String name) {
    return new OnPathExecutable(name);
  }

  public static ToolDefinition bundledFor(final String name) {
    return bundled(name, null);
  }

  private static boolean isCustom(final ToolVersion toolVersion) {
    return !toolVersion.equals(ToolVersion.DEFAULT);
  }

  public static ToolDefinition bundled(final String name, final ToolVersion toolVersion) {
    // The lookup uses the version as passed, but the entry is stored under the resolved version. A
    // null or DEFAULT version therefore misses here on every call and builds a new tool each time.
    BundledTool bundledTool = (BundledTool) cache.get(new Pair<>(name, toolVersion));
    if (bundledTool == null) {
      ToolVersion toolVersionToBeUsed = toolVersion;
      // Only null or DEFAULT count as non-custom. These are replaced by the settings default,
      // while any custom version is kept as passed.
      if (toolVersionToBeUsed == null || !isCustom(toolVersionToBeUsed)) {
        toolVersionToBeUsed = AppSettings.getInstance().getDefaultToolVersion();
      }

      bundledTool = new BundledTool(name, toolVersionToBeUsed);
      cache.put(new Pair<String, ToolVersion>(name, toolVersionToBeUsed), bundledTool);
    }

    return bundledTool;
  }

  public static ToolDefinition userSpecified(final String name, final String path) {
    return new UserSpecifiedTool(name, path);
  }

  public static Runnable cleanupThirdParty() {
    return () -> {
      // Early out if there is no .3T/ dir to avoid NPEs further down
      final Path dotThreeT = AppPaths.getAppDirectory();
      if (dotThreeT == null) {
        Logger.debug("No .3T/ directory found, terminating cleanup process.");
        return;
      }

      // The path is resolved from the absolute app directory, so it does not depend on the working
      // directory.
      final String thirdPartyDirPath = Paths.get(dotThreeT.toAbsolutePath().toString(), "third-party").toString();

      final File thirdPartyDir = new File(thirdPartyDirPath);
      if (!thirdPartyDir.exists()) {
        Logger.debug("No .3T/third-party/ directory found, terminating cleanup process.");
        return;
      }
      if (!thirdPartyDir.isDirectory()) {
        Logger.warn("Unexpected file found. This file supposed to be a directory instead of file. "
                + thirdPartyDir.getAbsolutePath());
        return;
      }

      // delete everything under .3T/third-party/ except the bundle directories

      File[] filesUnderThirdParty = null;
      try {
        filesUnderThirdParty = thirdPartyDir.listFiles();
      } catch (final SecurityException ex) {
        Logger.error(ex, "Failed to read children files/directories under '.3T/third-party'");
      }

      // listFiles returns null on an I/O error or when the path is not a directory, and here also
      // when the SecurityException above was caught.
      if (filesUnderThirdParty == null) {
        // the directory could not be listed
        return;
      }

      final List directoriesRemoved = new ArrayList<>();
      final List filesRemoved = new ArrayList<>();

      for (final File f : filesUnderThirdParty) {
        // Both the fixed "100.0.0" directory and the one named after the running app version are
        // kept. Every other entry, file or directory, is deleted.
        if ("100.0.0".equals(f.getName()) || AppInfo.getInstance().getVersion().equals(f.getName())) {
          continue; // We don't want to delete our bundle dir
        }

        if (!f.isDirectory()) { // non-directory file found
          final String filename = f.getName();
          try {
            Files.delete(f.toPath());
            filesRemoved.add(filename);
          } catch (final IOException ex) {
            Logger.warn(ex, "Failed to remove unexpected file under third-party: " + filename);
          }
        } else {
          // we found a directory, try to delete it
          final String dirname = f.getName();
          try {
            // A failure on one entry is logged and the loop continues, so one locked directory
            // does not stop the rest of the cleanup.
            FileUtils.deleteDirectory(f);
            directoriesRemoved.add(dirname);
          } catch (final IOException ex) {
            Logger.error(ex, "Failed to remove directory " + dirname);
          } catch (final IllegalArgumentException ex) {
            // The argument "dir" can be a normal file, not necessarily a directory.
            Logger.error(ex, "Failed to remove directory " + dirname);
          }
        }
      }

      if (!directoriesRemoved.isEmpty()) {
        final String dirSuffix = directoriesRemoved.size() == 1 ? "directory" : "directories";
        Logger.info("Removed " + directoriesRemoved.size() + " " + dirSuffix + ": " + directoriesRemoved);
      }

      if (!filesRemoved.isEmpty()) {
        final String filesText = TextUtils.pluralize(filesRemoved.size(), "file");
        Logger.info("Removed " + filesText + ": " + filesRemoved);
      }
    };
  }


  /* Preference item helpers */

  public static ToolDefinition mongoExecutable() {
    return find("mongo");
  }

  private static String findMacJavaPath() {
    String path = System.getProperty("java.library.path");
    if (path != null) {
      // The path is split on ':' as on macOS. The first entry ending in "/Contents/Java" is taken
      // as the app bundle's Java directory.
      path = Arrays.stream(path.split(":"))
              .filter(s -> s.endsWith("/Contents/Java"))
              .findFirst()
              .orElse(null);
    }
    return path;
  }

  public static Optional macBundlePath() {
    /**
     * Checks for path to embedded bundle on Mac OSX.
     */

    final boolean isRunningFromCmd = System.getProperty("T3Machine") != null
            || System.getProperty("3TMachine") != null;
    final String macBundlePath;

    if (OperatingSystem.isMac() && !isRunningFromCmd) {
      macBundlePath = findMacJavaPath();
      // A missing path and one that is blank after trimming are both reported as empty.
      return Optional.ofNullable(Strings.nullToEmpty(macBundlePath).trim().isEmpty() ? null : macBundlePath);
    }

    return Optional.empty();
  }

  /* Generic helpers */

  public static boolean isBundled(final String name) {
    // This builds or reuses the cached default bundled tool just to test whether it is available.
    return ToolFactory.bundledFor(name).isAvailable();
  }

  /**
   * Resolve a tool definition for the given tool name.
   *
   * The algorithm to determine which definition are resolved are as follows.
   *
   * i)   If the tool has a bundled version, use the bundled version
   * ii)  Otherwise use on the executable on user's path.
   *
   * @param toolName - The tool name to resolve the definition for
   * @return A valid instance of ToolDefinition
   */
  public static ToolDefinition resolve(final String toolName) {
    return isBundled(toolName) ? bundledFor(toolName) : onPath(toolName);
  }

  /**
   * Find a tool definition using the given name.
   */
  @Deprecated
  public static ToolDefinition find(final String name) {
    // A tool set in preferences wins. Otherwise the bundled tool is used, and the PATH lookup is
    // the last fallback.
    ToolDefinition tool = AppSettings.getInstance().getToolDefinition(name);
    if (tool == null) {
      tool = bundledFor(name);
      if (!tool.isAvailable()) {
        tool = onPath(name);
      }
    }

    return tool;
  }

  /**
   * Parse a string containing the tool definition reference specified from the preferences.
   * The format is specified as: name:source:version|path
   *
   * The path is only used for user specified tools. The
   * version must be one of defined ToolVersion.
   *
   * @param spec         - The spec string to parse
   * @param isKnownTool  Whether the version is read from the spec
   * @return Return a valid instance of ToolDefinition. Or null if the spec parsing failed.
   */
  public static ToolDefinition parse(final String spec, final boolean isKnownTool) {
    if (Strings.isNullOrEmpty(spec)) {
      return null;
    }

    final Matcher matcher = specPattern.matcher(spec);
    // find() with the anchored pattern needs the whole spec to match, and a spec without '|' is
    // rejected with null.
    if (matcher.find()) {
      final String name = matcher.group(1);
      SourceType source = SourceType.fromPropertiesKey(matcher.group(2));
      // An unknown source key falls back to BUNDLED, which the next check may still downgrade to
      // ON_PATH.
      if (source == null) {
        source = SourceType.BUNDLED;
      }

      if (source == SourceType.BUNDLED && !isBundled(name)) {
        source = SourceType.ON_PATH;
      }

      // Get the version
      ToolVersion version = AppSettings.getInstance().getDefaultToolVersion();
      if (isKnownTool) {
        // When isKnownTool is false, group 3 is ignored and the settings default version is kept.
        version = ToolVersion.fromPropertyString(matcher.group(3));
      }

      // A bundled tool is always forced to DEFAULT here, so any version read from the spec only
      // matters for other sources.
      if (source == SourceType.BUNDLED && version != ToolVersion.DEFAULT) {
        version = ToolVersion.DEFAULT;
      }

      final String pathString = matcher.group(4);
      switch (source) {
        case BUNDLED:
          return bundled(name, version);

        case USER_SPECIFIED:
          return userSpecified(name, pathString);

        case ON_PATH:
        // ON_PATH and any other source both resolve through the user's PATH, ignoring the path
        // group.
        default:
          return onPath(name);
      }
    }

    return null;
  }
}
