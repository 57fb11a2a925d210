/*
 * Saves a store's toMap entries as XML through XStreamFactory and reloads them, replacing all
 * current entries.
 */
package t3.utils.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.function.BiConsumer;

import lombok.SneakyThrows;

import app.utils.ThrowingRunnable;
import app.utils.XStreamFactory;

class XmlPropertySerializer extends PropertySerializer {

    @Override
    public void writeTo(StoreBase store, OutputStream stream) throws IOException {
        XStreamFactory.writeXml(store.toMap(), stream);
    }

    @Override
    @SneakyThrows
    public void readFrom(StoreBase store, InputStream stream) throws IOException {
        // Clearing and refilling happen under the store's lock; every key and value in the XML map
        // must be a String, because each is cast when passed to put.
        store.runSynchronized((ThrowingRunnable) () -> {
            store.clear();
            Map fromXml = (Map) XStreamFactory.fromXML(stream);
            fromXml.forEach((BiConsumer<String, String>) ((k, v) -> store.put(k, v)));
        });
    }
}
