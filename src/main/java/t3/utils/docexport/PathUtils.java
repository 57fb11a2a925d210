package t3.utils.docexport;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

public class PathUtils {
    
    private static final String timeFormat = "HH-mm-ss";
    private static final String dateFormat = "yyyy-MM-dd";
    
    /**
     * Replaces the date, time and datetime placeholders with the current values
     * and removes the export source placeholder
     * 
     * @param path Path with placeholders
     * @return Path with placeholders replaced
     */
    public static String expandPlaceholders(String path) {
        // Each placeholder takes its own now() call, so date and time can straddle a boundary.
        // DATETIME uses yyyy-MM-dd_HH-mm-ss. The export source placeholder is removed, not filled.
        return path.replace(FileNamePlaceholder.DATE.getKey(), LocalDate.now().format(DateTimeFormatter.ofPattern(dateFormat)))
                .replace(FileNamePlaceholder.TIME.getKey(), LocalTime.now().format(DateTimeFormatter.ofPattern(timeFormat)))
                .replace(FileNamePlaceholder.DATETIME.getKey(), LocalDateTime.now().format(DateTimeFormatter.ofPattern(dateFormat + "_" + timeFormat)))
                .replace(FileNamePlaceholder.EXPORT_SOURCE.getKey(), "");
    }
    
    /**
     * Expands placeholders in a file path
     * 
     * @param path Path object
     * @return Expanded path
     */
    public static Path expandPath(Path path) {
        return Paths.get(expandPlaceholders(path.toString()));
    }
    
    /**
     * Resolves target path, inserting source filename if placeholder present
     * 
     * @param sourcePath Source file path
     * @param targetPath Target name, may contain the export source placeholder
     * @return Resolved target path
     */
    public static String resolveTargetPath(Path sourcePath, String targetPath) {
        // String.replace substitutes every occurrence of the file name in the whole path,
        // including in directory names.
        if (targetPath.contains(FileNamePlaceholder.EXPORT_SOURCE.getKey())) {
            String sourceName = sourcePath.getFileName().toString();
            String resolved = targetPath.replace(FileNamePlaceholder.EXPORT_SOURCE.getKey(), sourceName);
            return sourcePath.toString().replace(sourceName, resolved);
        }
        // Without the placeholder, targetPath is appended with no separator added.
        return sourcePath.toString() + targetPath;
    }
    
    /**
     * Removes all placeholder keys from a path string
     * 
     * @param path Path string that may contain placeholders
     * @return Path without placeholders
     */
    public static String stripPlaceholders(String path) {
        // Null or blank input is returned as is.
        if (StringUtils.isBlank(path)) {
            return path;
        }
        
        // Remove all placeholder patterns from the path
        String stripped = path;
        for (FileNamePlaceholder fd : FileNamePlaceholder.values()) {
            stripped = stripped.replace(fd.getKey(), "");
        }
        
        return stripped;
    }

    /**
     * Trims the path and removes redundant "." and ".." parts; a blank path gives "".
     *
     * @param path Path string, may be null
     * @return Normalized path string
     */
    public static String normalize(String path) {
        if (StringUtils.isBlank(path)) {
            return "";
        }
        return Paths.get(path.trim()).normalize().toString();
    }

    /**
     * Quotes a path for showing or passing as one argument: wrapped in double quotes, inner
     * double quotes escaped with a backslash.
     *
     * @param path Path string
     * @return Quoted path
     */
    public static String quote(String path) {
        return "\"" + path.replace("\"", "\\\"") + "\"";
    }
}
