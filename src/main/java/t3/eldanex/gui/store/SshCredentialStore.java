/*
 * Persists SshCredential objects. In memory each entry is a credential, while the file holds each
 * one as the map made by SshCredential.toMap. load rebuilds every stored map with fromMap, and
 * snapshot converts every credential before FileStore writes it.
 */
package t3.eldanex.gui.store;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.utils.MapFileStorage;
import t3.eldanex.gui.credential.SshCredential;

public class SshCredentialStore extends FileStore {

    public SshCredentialStore(final MapFileStorage storage, final Path file) throws Exception {
        super(storage, file);
    }

    @Override
    protected void load(final Map readEntries) throws Exception {
        for (Object o : readEntries.entrySet()) {
            Map.Entry<String, Map> entry = (Map.Entry<String, Map>) o;
            String key = entry.getKey();
            SshCredential credential = SshCredential.fromMap(entry.getValue());
            entries.put(key, credential);
        }
    }

    @Override
    protected Map snapshot() {
        Map newCopy = new ConcurrentHashMap();
        // Each value must be an SshCredential, or the cast throws ClassCastException during the
        // put or remove that called snapshot.
        entries.forEach((key, credential) -> {
            newCopy.put(key, SshCredential.toMap((SshCredential) credential));
        });
        return newCopy;
    }

}
