/*
 * Remembers one query bookmark for each connection, database and collection, in a property store
 * file under the app's paths. Keys are MD5 hashes of the three parts, and values are the
 * bookmark's map written as XML. get returns an empty default query when nothing is stored. put
 * with null stores an empty string, so a later get also returns that default. Each put saves the
 * store straight away.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;

import app.utils.AppPaths;
import app.utils.XStreamFactory;
import app.utils.connman.Connection2;
import t3.utils.store.PropertyStore;

class QueryCache {
	private static final QueryBookmark DEFAULT_QUERY = new QueryBookmark(
			"{ query: \"{}\", projection: \"{}\", sort: \"{}\" }"
	);
	private PropertyStore store;

	private static PropertyStore openStore(File file) {
		return PropertyStore.open(1024 * 1024, file);
	}

	QueryCache() {
		store = openStore(AppPaths.resolve("default-queries.settings").toFile());
	}

	private static String cacheKey(Connection2 connection, String db, String collection) {
		// A null connection, database or collection becomes an empty string. The '\0' separators
		// keep db "ab" with collection "c" apart from db "a" with collection "bc".
		String s = Optional.ofNullable(connection)
						.map(c -> c.getId().toString())
						.orElse("")
				+ '\0' + Strings.nullToEmpty(db) + '\0' + Strings.nullToEmpty(collection);
		// The hex MD5 gives a 32-character key, however long the names are.
		return Hashing.md5().hashString(s, StandardCharsets.UTF_8).toString();
	}

	void put(Connection2 connection, String db, String collection, QueryBookmark query) {
		if (query == null) {
			store.put(cacheKey(connection, db, collection), "");
		} else {
			store.put(cacheKey(connection, db, collection), XStreamFactory.toXml(query.toMap()));
		}
		store.save();
	}

	QueryBookmark get(Connection2 connection, String db, String collection) {
		String xml = store.get(cacheKey(connection, db, collection));
		if (Strings.isNullOrEmpty(xml)) return DEFAULT_QUERY;
		// The stored XML is read back into a Map, wrapped in a BSON Document and turned into JSON
		// text, the same form the default bookmark is built from.
		Map fromXML = (Map) XStreamFactory.fromXML(xml);
		Document doc = new Document(fromXML);
		return new QueryBookmark(doc.toJson());
	}

}
