package app.utils.connman;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

public abstract class FileConnectionImporter implements ConnectionSource {
  protected abstract Iterable<Path> getConfigFiles();

  public abstract List<Connection3> parseConnections(String fileContents) throws ConnectionException;

  /**
   * @return the connections of the first config file that yields any, or an empty list.
   */
  @Override
  public List<Connection3> getConnections() {
    // Only the first file that yields non-null connections is used; later files are not read.
    List<Connection3> connectionModels = new ArrayList<>();
    for (Path file : getConfigFiles()) {
      try {
        // Lines are read with the platform default charset and joined with "\n".
        String fileContents = String.join("\n", Files.readAllLines(file, Charset.defaultCharset()));
        try {
          connectionModels.addAll(parseConnections(fileContents));
          // remove null entries
          connectionModels.removeIf(Objects::isNull);

          // A file whose entries are all null counts as empty, so the loop moves on.
          if (!connectionModels.isEmpty()) {
            Logger.debug("Found " + connectionModels.size() + " connections for import in " + file);
            return connectionModels;
          }
        } catch (ConnectionException invalidFormat) {
          Logger.debug(invalidFormat, "Invalid file format:\n{0}\n", fileContents);
          // fall through because we may find connections in a later config file
        }
      } catch (FileNotFoundException | NoSuchFileException missing) {
        // fall through because we may find connections in a later config file
      } catch (IOException | SecurityException forbidden) {
        // Unreadable or forbidden files are logged as warnings and skipped; other errors are
        // logged and skipped too.
        Logger.warn(forbidden);
      } catch (Exception ex) {
        Logger.error(ex, "Unexpected error");
      }
    }
    Logger.debug("No connections found here");
    return Collections.emptyList();
  }
}
