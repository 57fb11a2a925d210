package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;

import app.utils.NodeUtils;

/**
 * Represents a model, defined as a set of linked datasets and the way they are
 * aggregated into various type of objects.
 * 
 *
 */
public class Model
{
	private static final int VERSION = 1;

	final RootNode root;

	/**
	 * Creates a model built around the given root dataset.
	 * @param root The root dataset
	 */
	public Model(Dataset root)
	{

		// A new model always starts with an empty field group, so getRootFields is non-null for
		// it.
		this.root=new RootNode(new Join(root));
		this.root.setFields(new GroupNode());
	}

	/**
	 * Creates a model from an existing root node.
	 */
	private Model(RootNode root)
	{
		// A null root is rejected here, so fromMap fails fast on a map without "rootNode" content.
		Validate.notNull(root);
		this.root=root;
	}

	/**
	 * Gets the root node of the model.
	 * 
	 * @return The root node
	 */
	public RootNode getRoot()
	{
		return root;
	}

	public GroupNode getRootFields()
	{
		return root.getFields();
	}

	public Dataset getRootDataset()
	{
		return getRoot().getJoin().getDataset();
	}

	/**
	 * @return The dataset the model's documents are read from: a {@link Query} for a model built
	 *         from an SQL query
	 */
	public Dataset getQuery()
	{
		return getRootDataset();
	}

	/**
	 * @return The datasets of the model, each once
	 */
	public List<Dataset> getDatasets()
	{
		return new ArrayList<>(new java.util.LinkedHashSet<>(listDatasets()));
	}

	/**
	 * The same as {@link #prune()}: removes the datasets nothing uses.
	 */
	public void cleanUnused()
	{
		prune();
	}

	/**
	 * The same as {@link #hasPrunedDatasets()}.
	 */
	public boolean hasUnusedDatasets()
	{
		return hasPrunedDatasets();
	}

	/**
	 * Moves up, in the given object node, the field that has the given name (if not
	 * already first).
	 *
	 * @param parent
	 *            The node where the field is located
	 * @param fieldName
	 *            The name of the field to move up
	 */
	public void moveFieldUp(final GroupNode parent, final String fieldName)
	{
		parent.moveFieldUp(fieldName);
	}

	/**
	 * Moves down, in the given object node, the field that has the given name.
	 *
	 * @param parent
	 *            The node where the field is located
	 * @param fieldName
	 *            The name of the field to move down
	 */
	public void moveFieldDown(final GroupNode parent, final String fieldName)
	{
		parent.moveFieldDown(fieldName);
	}

	/**
	 * Gets the list of all datasets used in the model. A dataset might appear twice in
	 * the list if it is used in several joins.
	 * 
	 * @return The list of datasets
	 */
	public List<Dataset> listDatasets()
	{
		// Each join contributes its own dataset followed by the datasets its conditions reference.
		// Duplicates are kept.
		List<JoinNode> nodes = NodeUtils.filterByType(listNodes(), JoinNode.class);
		List<Dataset> list = new ArrayList<>();
		for (JoinNode node : nodes)
		{
			final Join join = node.getJoin();
			list.add(join.getDataset());
			for (JoinCondition condition : join.getConditions())
				list.add(condition.getReferencedDataset());
		}
		return list;
	}

	/**
	 * Finds the datasets that would be removed if the model was pruned.
	 *
	 * @return The list of datasets that can be pruned, ie. deleted without affecting the
	 *         model.
	 */
	public Set<Dataset> findPrunedDatasets()
	{
		// Pruning runs on a copy made by a save and restore round trip, so this model is left
		// unchanged.
		Model model = fromMap(this.toMap());
		model.prune();
		Set<Dataset> set = new HashSet<>(listDatasets());
		// The copy holds new dataset objects, so this removal depends on dataset equals matching
		// across the copy.
		set.removeAll(model.listDatasets());
		return set;
	}

	/**
	 * Searches for extraneous datasets and branches that can be pruned safely (ie, without
	 * affecting other parts of the model).
	 *
	 * @return True if there are extraneous datasets that can be safely removed
	 */
	public boolean hasPrunedDatasets()
	{
		return !findPrunedDatasets().isEmpty();
	}

	/**
	 * Removes extraneous datasets from the model. If the model contains a leaf dataset
	 * that is not used, it is removed as well as any referencing join condition
	 * associated with it.
	 */
	public void prune()
	{
		// The search repeats because removing one dataset can leave others unreferenced. It stops
		// when a pass finds none.
		while (true)
		{
			final Set<Dataset> set = findUnreferencedDatasets();
			if (set.isEmpty()) return;
			for (Dataset d : set)
				removeDataset(d);
		}
	}

	/**
	 * Finds all datasets that are unreferenced in the model. These datasets can be
	 * deleted safely without affecting other parts of the model.
	 * 
	 * @return The set of unused datasets
	 */
	private Set<Dataset> findUnreferencedDatasets()
	{
		// A dataset counts as used when its name appears as a column's dataset name, a join alias
		// or a condition field name. Matching is by name, not by identity.
		Set<Dataset> set = new HashSet<>(listDatasets());
		List<ModelNode> list = listNodes();
		for (ModelNode node : list)
		{
			if (node instanceof ColumnNode)
			{
				final ColumnNode fieldNode = (ColumnNode) node;
				final String name = fieldNode.getReference().getDatasetName();
				set.removeIf(d -> d.getName().equals(name));
			}
			else if (node instanceof JoinNode)
			{
				final Join join = ((JoinNode) node).getJoin();
				if (join.getAlias() != null)
					set.removeIf(d -> d.getName().equals(join.getAlias()));
				for (JoinCondition condition : join.getConditions())
					set.removeIf(d -> d.getName().equals(condition.getFieldName()));
			}
		}
		// The root dataset is never reported, even when nothing refers to it.
		set.remove(getRootDataset());
		return set;
	}

	/**
	 * Gets the list of all nodes that are required to build the runtime model.
	 * 
	 * @return The list of nodes
	 */
	public List<ModelNode> listNodes()
	{
		final ArrayList<ModelNode> list = new ArrayList<>();
		collectNodes(root, list);
		return list;
	}

	/**
	 * Collects all nodes required to build the runtime model, start from the given node.
	 * 
	 * @param node
	 *            The node to start the parsing from.
	 * @param list
	 *            The list where to put the nodes
	 */
	private static void collectNodes(final ModelNode node, final List<ModelNode> list)
	{
		// This is a pre-order walk: a node is listed before its descendants. Only join children
		// and group entries are descended into.
		list.add(node);
		if (node instanceof JoinNode)
		{
			final ModelNode child = ((JoinNode) node).getChild();
			if (child != null)
			{
				collectNodes(child, list);
			}
		}
		else if (node instanceof GroupNode)
		{
			for (Pair<String, ModelNode> pair : ((GroupNode) node).getEntries())
				collectNodes(pair.getValue(), list);
		}
	}

	/**
	 * Changes the name of a dataset in all dataset nodes/conditions referencing the
	 * dataset.
	 * 
	 * @param oldName
	 *            The old name of the dataset
	 * @param newName
	 *            The new name of the dataset
	 */
	public void renameDataset(final String oldName, final String newName)
	{
		// Only the first dataset carrying oldName is renamed, even if another dataset shares that
		// name.
		listDatasets().stream().filter(d -> d.getName().equals(oldName))
				.findFirst().ifPresent(d -> d.setName(newName));

		List<ModelNode> list = listNodes();

		List<JoinNode> joinNodes = NodeUtils.filterByType(list, JoinNode.class);
		for (JoinNode node : joinNodes)
		{
			final Join join = node.getJoin();
			// The alias may be null. Condition field names and column dataset names below must not
			// be null.
			if (join.getAlias() != null)
			{
				if (join.getAlias().equals(oldName))
					join.setAlias(newName);
			}
			for (JoinCondition condition : join.getConditions())
			{
				if (condition.getFieldName().equals(oldName))
					condition.setFieldName(newName);
			}
		}

		List<ColumnNode> fieldNodes = NodeUtils.filterByType(list, ColumnNode.class);
		for (ColumnNode fieldNode : fieldNodes)
		{
			FieldReference ref = fieldNode.getReference();
			if (ref.getDatasetName().equals(oldName))
			{
				ref.setDatasetName(newName);
			}
		}
	}

	/**
	 * Detaches the given dataset and its children (if any). The detached datasets are
	 * removed from the referencing node. The referencing node can be a floating window, a
	 * JSON sub-object mapping, and the root fields.
	 *
	 * @param join
	 *            The join of the dataset and its child nodes to remove. Other nodes are
	 *            left intact.
	 */
	public void detachDataset(Join join)
	{
		// The root join cannot be detached. Without root fields there is nothing to remove.
		if (join == root.getJoin()) return;
		if (root.getFields() == null) return;
		removeReference(root.getFields(), join);
	}

	/**
	 * Finds and removes the floating window referencing the given join.
	 *
	 * @param parent
	 *            The current node to search in.
	 * @param join
	 *            The dataset info of the node to remove.
	 * @return True if a node has been removed
	 */
	private boolean removeReference(GroupNode parent, Join join)
	{
		for (Pair<String, ModelNode> pair : parent.getEntries())
		{
			final String name = pair.getKey();
			ModelNode child = pair.getValue();
			if (child instanceof GroupNode)
			{
				if (removeReference((GroupNode) child, join))
					return true;
			}
			else if (child instanceof FloatingWindow)
			{
				if (((FloatingWindow) child).getJoin() == join)
				{
					// The method returns right after removing, so at most one reference is removed
					// per call.
					parent.removeField(name);
					return true;
				}
				else if (removeLinkReference((FloatingWindow) child, join))
					return true;
			}
		}
		return false;
	}

	private boolean removeLinkReference(FloatingWindow parent, Join join)
	{
		ModelNode child = parent.getChild();
		if (child instanceof FloatingWindow)
		{
			if (((FloatingWindow) child).getJoin() == join)
			{
				parent.removeChild();
				return true;
			}
		}
		else if (child instanceof GroupNode)
		{
			return removeReference((GroupNode) child, join);
		}
		return false;
	}

	/**
	 * Removes all references to the given dataset in the model (only works for datasets
	 * that don't have any dataset defined as ancestor).
	 *
	 * @param dataset
	 *            The dataset to remove
	 */
	private void removeDataset(final Dataset dataset)
	{
		// Removing the root dataset is refused with an exception.
		if (dataset.equals(getRootDataset()))
			throw new IllegalArgumentException("The root dataset cannot be removed");
		removeFromNode(root, dataset);
	}

	/**
	 * Removes all references to the given dataset in the model (only works for datasets
	 * that don't have any dataset defined as ancestor).
	 *
	 * @param node
	 *            The node to search recursively for the dataset.
	 * @param dataset
	 *            The dataset to remove
	 */
	private void removeFromNode(final JoinNode node, final Dataset dataset)
	{
		// References are cleared on every join along the path before its child is examined.
		node.getJoin().removeReferences(dataset);
		final ModelNode child = node.getChild();
		if (child instanceof JoinNode)
		{
			final JoinNode childNode = (JoinNode) child;
			// A child join on the removed dataset is dropped together with its whole subtree.
			if (childNode.getJoin().getDataset().equals(dataset))
				node.removeChild();
			else
				removeFromNode(childNode, dataset);
		}
		else if (child instanceof GroupNode)
		{
			removeFromFields((GroupNode) child, dataset);
		}
	}

	/**
	 * Removes all references to the given dataset in all nodes of the given object node
	 * and child objects.
	 * 
	 * @param fieldsNode
	 *            The current object node to search in.
	 * @param dataset
	 *            The dataset to remove
	 */
	private void removeFromFields(final GroupNode fieldsNode, final Dataset dataset)
	{
		// getFieldNames returns a fresh list, so removing fields inside this loop does not disturb
		// the iteration.
		for (String fieldName : fieldsNode.getFieldNames())
		{
			final ModelNode field = fieldsNode.getField(fieldName);

			if (field instanceof JoinNode)
			{
				final JoinNode node = (JoinNode) field;
				if (node.getJoin().getDataset().equals(dataset))
					fieldsNode.removeField(fieldName);
				else
					removeFromNode(node, dataset);
			}
			else if (field instanceof GroupNode)
			{
				removeFromFields((GroupNode) field, dataset);
			}
		}
	}

	/**
	 * Gets the JSON representation of the model.
	 * 
	 * @return The JSON object
	 */
	public Map toMap()
	{
		Map map = new HashMap();
		map.put("version", VERSION);
		map.put("rootNode", root != null ? root.toMap() : null);
		return map;
	}

	/**
	 * Builds a model from the given JSON object.
	 * 
	 * @param data
	 *            The stream containing the JSON representation of the model
	 * @return The decoded model
	 */
	public static Model fromMap(final Map data)
	{
		// Only version 1 maps are accepted. Any other version throws, and a missing version fails
		// when unboxed to int.
		if ((int) data.get("version") == VERSION)
		{
			RootNode root = RootNode.fromMap((Map) data.get("rootNode"));
			return new Model(root);
		}
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Model model = (Model) o;
		return ModelComparator.equalModels(this, model);
	}

	@Override
	public int hashCode()
	{
		// A constant hash stays consistent with the deep equals above, at the cost of every model
		// sharing one hash bucket.
		return 1;
	}

	/**
	 * Extracts all relations between datasets and fields from the model, which means
	 * obtaining the dataset names and their used key names.
	 * 
	 * @return The list of relations with the datasets and key names. Removes all
	 *         redundant information
	 */
	public Map getFieldMap()
	{
		// Result: dataset name or alias mapped to the set of field names used on it. For example,
		// a key pair id/aid on alias a joined to b gives {a:[id], b:[aid]}. A null alias becomes a
		// null key.
		Map map = new HashMap();
		List<ModelNode> list = listNodes();
		for (ModelNode node : list)
		{
			if (node instanceof JoinNode)
			{
				Join join = ((JoinNode) node).getJoin();
				if (join.getKeys() != null)
				{
					String localAlias = join.getAlias();
					String foreignAlias = join.getDataset().getName();
					for (KeyPair pair : join.getKeys())
					{
						Set set = (Set) map.computeIfAbsent(localAlias, k -> new HashSet<>());
						set.add(pair.getLocalField());
						set = (Set) map.computeIfAbsent(foreignAlias, k -> new HashSet<>());
						set.add(pair.getForeignField());
					}
				}
				for (JoinCondition condition : join.getConditions())
				{
					String localAlias = condition.getFieldName();
					String foreignAlias = condition.getReferencedDataset().getName();
					for (KeyPair pair : condition.getKeys())
					{
						Set set = (Set) map.computeIfAbsent(localAlias, k -> new HashSet<>());
						set.add(pair.getLocalField());
						set = (Set) map.computeIfAbsent(foreignAlias, k -> new HashSet<>());
						set.add(pair.getForeignField());
					}
				}
			}
			else if (node instanceof ColumnNode)
			{
				FieldReference ref = ((ColumnNode) node).getReference();
				Set set = (Set) map.computeIfAbsent(ref.getDatasetName(), k -> new HashSet<>());
				set.add(ref.getFieldName());
			}
		}
		return map;
	}
}
