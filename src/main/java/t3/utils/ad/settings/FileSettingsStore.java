/*
 * Persists settings sections as members of one JSON object in a file, and guards reads and writes
 * with a read-write lock.
 */
package t3.utils.ad.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.pmw.tinylog.Logger;

public class FileSettingsStore implements SettingsStore {
  private final Path file;
  private final Gson gson = new Gson();
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  public FileSettingsStore(Path file) {
    this.file = file;
  }

  private JsonObject readJson() {
    if (!Files.exists(file)) {
      // A missing file reads as an empty object, so the first put creates the file.
      return new JsonObject();
    }
    lock.readLock().lock();
    try {
      return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    } catch (IOException ex) {
      // Unread sections must not be overwritten, so putObject skips the write.
      Logger.error(ex);
      return null;
    } catch (IllegalStateException | JsonSyntaxException ex) {
      Logger.error(ex);
    } finally {
      lock.readLock().unlock();
    }
    return new JsonObject();
  }

  @Override
  public JsonObject getObject(String key) {
    var json = readJson();
    if (json != null && json.has(key)) {
      return json.get(key).getAsJsonObject();
    }
    return new JsonObject();
  }

  @Override
  public void putObject(String key, JsonObject value) {
    // readJson takes the read lock while this thread holds the write lock, which
    // ReentrantReadWriteLock permits.
    lock.writeLock().lock();
    try {
      var json = readJson();
      if (json == null) {
        return;
      }
      json.add(key, value);
      Files.writeString(file, gson.toJson(json));
    } catch (IOException e) {
      Logger.error(e);
    } finally {
      lock.writeLock().unlock();
    }
  }
}
