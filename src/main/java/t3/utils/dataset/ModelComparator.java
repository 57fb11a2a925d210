package t3.utils.dataset;

import java.util.List;

/**
 * Utility class to perform deep equality comparisons of data model.
 * 
 *
 */
class ModelComparator
{
	private ModelComparator()
	{
	}

	/**
	 * Checks whether two models are equal.
	 * 
	 * @param modelA
	 *            The first model
	 * @param modelB
	 *            The second model
	 * @return True if the models are equal
	 */
	static boolean equalModels(final Model modelA, final Model modelB)
	{
		// Two models are equal when their root node trees are equal.
		return equalNodes(modelA.root, modelB.root);
	}

	/**
	 * Checks whether two nodes are equal.
	 * 
	 * @param nodeA
	 *            The first node
	 * @param nodeB
	 *            The second node
	 * @return True if the nodes are equal
	 */
	private static boolean equalNodes(final ModelNode nodeA, final ModelNode nodeB)
	{
		if (nodeA == nodeB) return true;
		// Nodes of different concrete classes are never equal, even if one class extends the
		// other.
		if (nodeA == null || nodeB == null || nodeA.getClass() != nodeB.getClass()) return false;
		if (nodeA instanceof JoinNode)
			return equalDatasetNodes((JoinNode) nodeA, (JoinNode) nodeB);
		if (nodeA instanceof GroupNode)
			return equalObjectNodes((GroupNode) nodeA, (GroupNode) nodeB);
		if (nodeA instanceof ColumnNode)
			return equalFieldNodes((ColumnNode) nodeA, (ColumnNode) nodeB);
		// Distinct instances of any other node class always compare unequal.
		return false;
	}

	/**
	 * Checks whether two dataset nodes are equal.
	 * 
	 * @param nodeA
	 *            The first node
	 * @param nodeB
	 *            The second node
	 * @return True if the nodes are equal
	 */
	private static boolean equalDatasetNodes(final JoinNode nodeA, final JoinNode nodeB)
	{
		if (!equalDatasetInfos(nodeA.join, nodeB.join)) return false;
		// Children are compared recursively. Two null children are equal.
		return equalNodes(nodeA.child, nodeB.child);
	}

	/**
	 * Checks whether two object nodes are equal.
	 * 
	 * @param nodeA
	 *            The first node
	 * @param nodeB
	 *            The second node
	 * @return True if the nodes are equal
	 */
	private static boolean equalObjectNodes(final GroupNode nodeA, final GroupNode nodeB)
	{
		List<String> fieldsA = nodeA.getFieldNames();
		List<String> fieldsB = nodeB.getFieldNames();
		// Field order counts: the same fields in a different order make the groups unequal.
		if (!fieldsA.equals(fieldsB)) return false;
		for (String field : fieldsA)
		{
			if (!equalNodes(nodeA.getField(field), nodeB.getField(field))) return false;
		}
		return true;
	}

	/**
	 * Checks whether two field nodes are equal.
	 * 
	 * @param nodeA
	 *            The first node
	 * @param nodeB
	 *            The second node
	 * @return True if the nodes are equal
	 */
	private static boolean equalFieldNodes(final ColumnNode nodeA, final ColumnNode nodeB)
	{
		return nodeA.getReference().equals(nodeB.getReference())
				&& nodeA.getFieldType().equals(nodeB.getFieldType());
	}

	/**
	 * Checks whether two join objects are equal.
	 * 
	 * @param joinA
	 *            The first dataset info object
	 * @param joinB
	 *            The second dataset info object
	 * @return True if the dataset info objects are equal
	 */
	private static boolean equalDatasetInfos(final Join joinA, final Join joinB)
	{
		if (!joinA.dataset.equals(joinB.dataset))
			return false;
		// The XOR rejects the case where exactly one alias is null. The next line compares only
		// when both are set.
		if (joinA.alias == null ^ joinB.alias == null) return false;
		if (joinA.alias != null && !joinA.alias.equals(joinB.alias)) return false;
		if (joinA.keys == null ^ joinB.keys == null) return false;
		if (joinA.keys != null)
		{
			if (!(joinA.keys.equals(joinB.keys))) return false;
		}
		// Conditions are compared without a null check, so joinA's conditions must not be null.
		if (!(joinA.conditions.equals(joinB.conditions))) return false;
		return true;
	}

}
