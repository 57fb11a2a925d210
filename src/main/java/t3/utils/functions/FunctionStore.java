/*
 * Contract for managing named functions kept per connection and database: loading, checking,
 * creating, saving, deleting, listing and bulk fetching. Results and failures go to the supplied
 * ok and ex consumers, except for storeFunction, which answers directly with a boolean. The
 * default methods reduce common cases to the general forms, so an implementation only has to
 * supply those.
 */
package t3.utils.functions;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.utils.connman.Connection2;

public interface FunctionStore {

	public void loadFunction(Connection2 connection,
			String dbName, String source, Consumer<String> ok, Consumer<Throwable> ex);

	public void createFunction(Connection2 connection,
			String dbName, String oldName, String newName, BooleanSupplier replace, Consumer<Boolean> ok, Consumer<Throwable> ex);

	public void hasFunction(Connection2 connection,
			String dbName, String id, Consumer<Boolean> ok, Consumer<Throwable> ex);

	/**
	 *  replace is either null or a supplier which returns true if it is desired to replace a key.
	 */
	public void saveFunction(Connection2 connection,
			String dbName, String id, String source, BooleanSupplier replace, Consumer<Boolean> ok, Consumer<Throwable> ex);

	/**
	 * Unlike the other operations it returns its outcome directly; in MongoFunctionStore its
	 * failures surface as exceptions.
	 */
	public boolean storeFunction(Connection2 connection,
			String dbName, String id, String source, BooleanSupplier replace);

	public default void saveFunction(Connection2 connection,
			String dbName, String id, String source, Consumer<Boolean> ok, Consumer<Throwable> ex) {
		// Delegates with a null replace supplier, which the documented general form allows.
		saveFunction(connection, dbName, id, source, null, ok, ex);
	}

	public void deleteFunctions(Connection2 connection,
			String dbName, List ids, Runnable ok, Consumer<Throwable> ex);

	public default void deleteFunction(Connection2 connection,
			String dbName, String id, Runnable ok, Consumer<Throwable> ex) {
		// Wraps the single id in an immutable one-element list, so deleting one function follows
		// the same path as bulk deletion.
		deleteFunctions(connection, dbName, Collections.singletonList(id), ok, ex);
	}

	public void listFunctions(Connection2 connection,
			String dbName, BiConsumer<List<String>,List<String>> ok, Consumer<Throwable> ex);

	public void findFunctions(Connection2 connection,
			String dbName, List id, Consumer<Map<String, String>> handler, Consumer<Throwable> ex);

	public String getCollectionName();


}
