/*
 * Selects what a privilege applies to: the cluster, any resource, or a database/collection
 * namespace. The private constructor means instances come only from the three static factories.
 * The setters keep the modes exclusive: turning on cluster or anyResource clears the other flag
 * and both names, and setting a non-empty name clears both flags.
 */
package t3.utils.access;

public class Resource implements Cloneable {
	public static Resource ofCluster() {
		Resource ret = new Resource();
		ret.setCluster(true);
		return ret;
	}

	public static Resource ofAnyResource() {
		Resource ret = new Resource();
		ret.setAnyResource(true);
		return ret;
	}

	public static Resource ofNamespace(String db, String col) {
		Resource ret = new Resource();
		ret.setDatabase(db);
		ret.setCollection(col);
		return ret;
	}

	private Resource() {}

	protected boolean cluster = false;
	protected boolean anyResource = false;
	protected String database = "";
	protected String collection = "";

	public boolean isCluster() { return cluster; }
	/**
	 * Passing false clears only the flag; the names stay as they are.
	 */
	public void setCluster(boolean cluster) {
		this.cluster = cluster;
		if (this.cluster) {
			anyResource = false;
			database = "";
			collection = "";
		}
	}

	public boolean isAnyResource() { return anyResource; }
	public void setAnyResource(boolean anyResource) {
		this.anyResource = anyResource;
		if (this.anyResource) {
			cluster = false;
			database = "";
			collection = "";
		}
	}

	public String getDatabase() { return database; }
	/**
	 * A null database is stored as "", so getDatabase never returns null.
	 */
	public void setDatabase(String database) { 
		this.database = database != null ? database : "";
		if (this.database.length() > 0) {
			this.cluster = false;
			this.anyResource = false;
		}
	}

	public String getCollection() { return collection; }
	public void setCollection(String collection) { 
		this.collection = collection != null ? collection : "";
		if (this.collection.length() > 0) {
			this.cluster = false;
			this.anyResource = false;
		}
		
	}

	/**
	 * Cluster takes precedence over anyResource; ofNamespace("a", "b") gives DB: "a" Coll: "b".
	 */
	public String toShortString() {
		if (isCluster()) {
			return "Cluster";
		} else if (isAnyResource()) {
			return "anyResource";
		} else {
			return String.format("DB: \"%s\" Coll: \"%s\"", database, collection);
		}
	}

	/**
	 * A field-by-field copy is enough because the fields are booleans and immutable Strings.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
