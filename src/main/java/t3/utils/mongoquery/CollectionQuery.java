/*
 * Holds a query's target database and collection names plus an ordered list of named stages. Every
 * append or removal calls checkState, which throws a RuntimeException when the overridable
 * isValidState rejects the new list; this lets a subclass enforce a shape such as a required first
 * stage. Equality and hash codes cover the two names and the stages, and cloning replaces the
 * stage list with steps.copy().
 */
package t3.utils.mongoquery;

import java.util.stream.Stream;

public class CollectionQuery implements Cloneable {

	private String database;
	private String collection;

	private StageList steps = new StageList();

	public CollectionQuery(String database, String collection, StageList stages) {
		this.database = database;
		this.collection = collection;
		// Stages go through appendStage, so isValidState is checked for each one; a subclass
		// override runs here before the subclass's own field initializers.
		if (stages != null)
			for (Stage stage : (Iterable<Stage>) stages)
				appendStage(stage);
	}

	public void setNamespace(String database, String collection) {
		this.database = database;
		this.collection = collection;
	}

	public CollectionQuery addOperation(final String name, final Object... params) {
		return appendStage(new Stage(name, params));
	}

	public CollectionQuery removeStage(final String name) {
		// The state is checked after removal, so removing a stage a subclass requires throws.
		steps.removeByName(name);
		checkState();
		return this;
	}

	public CollectionQuery appendStage(Stage stage) {
		steps.append(stage);
		checkState();
		return this;
	}

	public Stage findStage(String stage_name) {
		return steps.findByName(stage_name);
	}

	public Object getValue(String stage_name, int positional_index, final Class clazz) {
		Stage stage=findStage(stage_name);
		return stage==null?null:stage.getArgument(positional_index,clazz);
	}

	public String getDatabase() {
		return database;
	}

	public void setDefaultDatabase(String database) {
		// Only fills in a missing database; one already set is kept.
		if (this.database == null)
			this.database = database;
	}

	public String getCollection() {
		return collection;
	}

	public Stage getFirstStage() {
		return isPipelineEmpty()?null:steps.stageAt(0);
	}

	public boolean isPipelineEmpty() {
		return steps.isEmpty();
	}

	public int getStageCount() {
		return steps.size();
	}

	public Stream streamFollowingStages() {
		// Skips the first stage; in an AggregateQuery that is the "aggregate" stage.
		return steps.stream().skip(1);
	}

	protected boolean isValidState() {
		return true;
	}

	protected void checkState() {
		if (!isValidState())
			throw new RuntimeException("invalid state for "+this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass()!=o.getClass()) return false;

		CollectionQuery that = (CollectionQuery) o;

		if (database != null ? !database.equals(that.database) : that.database != null) return false;
		if (!collection.equals(that.collection)) return false;
		return steps.equals(that.steps);
	}

	@Override
	public int hashCode() {
		int result = database != null ? database.hashCode() : 0;
		result = 31 * result + collection.hashCode();
		result = 31 * result + steps.hashCode();
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append(database!=null?database:"<database not set>");
		sb.append('.').append(collection);
		sb.append('.').append(steps);
		return sb.toString();
	}

	protected CollectionQuery cloneQuery() throws CloneNotSupportedException {
		CollectionQuery clone = (CollectionQuery) super.clone();
		// Object.clone copies the name strings by reference; the stage list is replaced by
		// steps.copy() rather than shared.
		clone.steps = steps.copy();
		return clone;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return cloneQuery();
	}
}
