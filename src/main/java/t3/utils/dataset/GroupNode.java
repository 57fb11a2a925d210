package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

/**
 * Represents a group of field nodes. It translates to a Map in JSON.
 * 
 *
 */
public class GroupNode extends ModelNode
{
	private final NamedFields fields = new NamedFields();

	/**
	 * Add a field to the group.
	 * 
	 * @param name
	 *            The name to give to the new field
	 * @param field
	 *            The node of the field
	 */
	public void addField(final String name, final ModelNode field)
	{
		fields.add(name, field);
	}

	public void addFieldBefore(String name, ModelNode field, String before)
	{
		fields.addBefore(name, field, before);
	}

	public void addFieldAfter(String name, ModelNode field, String after)
	{
		fields.addAfter(name, field, after);
	}

	public void addFieldAs(String newName, String oldName, ModelNode field)
	{
		fields.addAs(newName, oldName, field);
	}

	/**
	 * Gives a field another name, keeping its place and setting its node.
	 */
	public void renameField(String oldName, String newName, ModelNode field)
	{
		fields.addAs(newName, oldName, field);
	}

	void clear()
	{
		fields.clear();
	}

	public List<Pair<String, ModelNode>> getEntries()
	{
		return fields.getEntries();
	}

	/**
	 * Returns the list of field names.
	 * 
	 * @return The list of field names
	 */
	public List<String> getFieldNames()
	{
		// Names come back in entry order, which is the order field comparison and saving rely on.
		return fields.getEntries().stream().map(Pair::getKey).collect(Collectors.toList());
	}

	/**
	 * Moves up the given field (if not already first).
	 * 
	 * @param fieldName
	 *            The name of the field to move up
	 */
	void moveFieldUp(final String fieldName)
	{
		int pos = indexOfField(fieldName);
		// A position of -1 (unknown name) is skipped, and so is the first field, which cannot move
		// up.
		if (pos > 0)
			fields.move(pos, pos - 1);
	}

	/**
	 * Moves down the given field.
	 * 
	 * @param fieldName
	 *            The name of the field to move down
	 */
	void moveFieldDown(final String fieldName)
	{
		int pos = indexOfField(fieldName);
		// An unknown name gives -1 and is skipped here.
		if ((pos >= 0) && (pos < fields.size() - 1))
			fields.move(pos, pos + 1);
	}

	/**
	 * Removes the given field.
	 *
	 * @param fieldName
	 *            The name of the field to remove
	 */
	public void removeField(final String fieldName)
	{
		fields.remove(fieldName);
	}

	/**
	 * Finds the position of a field from its name.
	 *
	 * @param fieldName
	 *            The name of the field to find
	 * @return The position of the field, -1 if not found
	 */
	private int indexOfField(final String fieldName)
	{
		List<Pair<String, ModelNode>> list = fields.getEntries();
		for (int i = 0; i < list.size(); i++)
		{
			// fieldName must not be null. When several entries share a name, the first one wins.
			if (fieldName.equals(list.get(i).getFirst()))
				return i;
		}
		return -1;
	}

	/**
	 * Indicates whether this group has a direct field with the given name.
	 * 
	 * @param fieldName
	 *            The name of the field to find.
	 * @return true if a direct field with the given name exists
	 */
	public boolean hasField(String fieldName)
	{
		return fields.contains(fieldName);
	}

	/**
	 * Gets a direct field node from its name.
	 * 
	 * @param name
	 *            The name of the field to find
	 * @return The field node
	 */
	public ModelNode getField(final String name)
	{
		return fields.get(name).getValue();
	}

	/**
	 * Stores the content of the node in an existing map. The node is itself saved as a
	 * map.
	 * 
	 * @param data
	 *            The map to save this node to
	 */
	@Override
	protected void toMap(final Map data)
	{
		// Fields are saved as a list of name/value maps rather than one map, so their order
		// survives a save and restore.
		List fieldList = new ArrayList();
		for (Pair<String, ModelNode> field : fields.getEntries())
		{
			Map map = new HashMap();
			map.put("name", field.getFirst());
			map.put("value", field.getSecond().toMap());
			fieldList.add(map);
		}
		data.put("fields", fieldList);
	}

	/**
	 * Creates an object node from the properties of a JSON object.
	 * 
	 * @param data
	 *            The map holding the data of the object to restore
	 * @return The Map node restored from JSON data
	 */
	static GroupNode fromMap(final Map data)
	{
		final GroupNode node = new GroupNode();
		// A missing "fields" entry gives null, and the loop below then throws
		// NullPointerException.
		List<Map> fieldList = (List) data.get("fields");
		for (Map field : fieldList)
		{
			// Fields are added back in saved order.
			node.addField((String) field.get("name"), ModelNode.fromMap((Map) field.get("value")));
		}
		return node;
	}
}
