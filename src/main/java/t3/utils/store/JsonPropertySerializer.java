/*
 * Saves a store as a JSON object of its toMap entries in UTF-8 and loads such an object back into
 * the store.
 */
package t3.utils.store;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;

import app.utils.ThrowingRunnable;

class JsonPropertySerializer extends PropertySerializer {

    @Override
    public void writeTo(StoreBase store, OutputStream stream) throws IOException {
        String json = new Gson().toJson(store.toMap());
        IOUtils.write(json, stream, StandardCharsets.UTF_8);
    }

    @Override
    @SneakyThrows
    public void readFrom(StoreBase store, InputStream stream) throws IOException {
        // The whole reload runs under the store's lock and clears the store first, so no other
        // locked operation interleaves with the clear and the refill; if reading or parsing fails,
        // the store stays cleared.
        store.runSynchronized((ThrowingRunnable) () -> {
            store.clear();

            String json = IOUtils.toString(stream, StandardCharsets.UTF_8);
            Gson gson = new Gson();
            Map fromJson = gson.fromJson(json, Map.class);
            // Each key and value must be a JSON string, because each is cast to String here.
            fromJson.forEach((k, v) -> store.put((String) k, (String) v));
        });
    }
}
