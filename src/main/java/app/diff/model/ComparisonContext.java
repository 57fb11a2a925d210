/*
 * Holds one comparison result: its diff type, the source and target collection configs, and the
 * document value found on each side. The two configs are fixed at construction, while the kind and
 * both values can be replaced later through setters; sourceKey and targetKey join database,
 * collection and value into a one-sided key.
 */
package app.diff.model;

import app.comparison.CollectionConfig;
import app.utils.document.DiffType;

/**
 * Represents document comparison context/result includes collection info, values & diff type
 *
 */
public class ComparisonContext {

	/**
	 * Not final, so setKind can reclassify a record after it is built.
	 */
	private DiffType kind;
	private final CollectionConfig sourceNode;
	private final CollectionConfig targetNode;
	private Object sourceValue;
	private Object targetValue;

	public ComparisonContext(DiffType kind, CollectionConfig sourceNode,
							 CollectionConfig targetNode, Object sourceValue, Object targetValue) {
		this.kind = kind;
		this.sourceNode = sourceNode;
		this.targetNode = targetNode;
		this.sourceValue = sourceValue;
		this.targetValue = targetValue;
	}

	public DiffType getKind() {
		return kind;
	}

	public void setKind(DiffType kind) {
		this.kind = kind;
	}

	public CollectionConfig getSourceNode() {
		return sourceNode;
	}

	public CollectionConfig getTargetNode() {
		return targetNode;
	}

	public Object getSourceValue() {
		return sourceValue;
	}

	public Object getTargetValue() {
		return targetValue;
	}

	public void setSourceValue(Object sourceValue) {
		this.sourceValue = sourceValue;
	}

	public void setTargetValue(Object targetValue) {
		this.targetValue = targetValue;
	}

	/**
	 * @return one sided comparison document key
	 */
	public String sourceKey() {
		// Produces "database.collection/value" from the source config, so database shop,
		// collection orders and value 7 give "shop.orders/7"; a null sourceValue is concatenated
		// as the text "null".
		return getSourceNode().getDatabaseName() +
				"." +
				getSourceNode().getCollectionName() +
				"/" + sourceValue;
	}

	/**
	 * @return one sided comparison document key
	 */
	public String targetKey() {
		// Same layout from the target side; for the TARGET_ONLY rows built by DiffBuilder this is
		// the meaningful key, while their sourceKey ends in "/null".
		return getTargetNode().getDatabaseName() +
				"." +
				getTargetNode().getCollectionName() +
				"/" + targetValue;
	}
}
