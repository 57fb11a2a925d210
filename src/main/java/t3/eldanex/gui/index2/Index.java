/*
 * Holds one index for a tree view: display fields plus an IndexInfo whose document supplies the
 * child rows. loadChildren turns each top-level field of that document into an IndexProperty that
 * points back to this index. toMap and fromMap carry only the name and the IndexInfo across a map
 * form.
 */
package t3.eldanex.gui.index2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.utils.TextUtils;
import t3.eldanex.gui.index.model.IndexInfo;
import app.utils.document.DocumentField;

public class Index
{
	private String                 name;
	private String                 type;
	private List                   fields = new ArrayList();
	private Number                 size;    
	private String                 key;
	private String                 direction;
	private String                 description;
	/**
	 * Starts as an empty IndexInfo rather than null, so toMap and loadChildren can run on a fresh
	 * Index.
	 */
	private IndexInfo        indexInfo = new IndexInfo();
	private List<IndexProperty>    children  = new ArrayList<IndexProperty>();
	
	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}	

	public List getFields() 
	{
		return fields;
	}

	public void setFields(List fields) 
	{
		this.fields = fields;
	}

	public Number getSize() 
	{
		return size;
	}

	public void setSize(Number size) 
	{
		this.size = size;
	}

	public String getKey() 
	{
		return key;
	}

	public void setKey(String key) 
	{
		this.key = key;
	}

	public String getDirection() 
	{
		return direction;
	}

	public void setDirection(String direction) 
	{
		this.direction = direction;
	}
	
	/**
	 * Joins with a comma and space, so fields [a, b] give "a, b"; an empty list gives an empty
	 * string.
	 */
	public String getFieldNames()
	{
		return StringUtils.join(fields, ", ");
	}

	public IndexInfo getIndexInfo() 
	{
		return indexInfo;
	}

	public void setIndexInfo(IndexInfo indexInfo) 
	{
		this.indexInfo = indexInfo;
	}
	
	public String getSizeAsString()
	{
		return TextUtils.formatSize(size);
	}
	
	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	public List<IndexProperty> getChildren()
	{
		return children;
	}
	
	/**
	 * Appends without clearing, so each call adds another copy of the rows; a property a with
	 * value 1 becomes the text { a: 1 }.
	 */
	public void loadChildren()
	{
		if (null != indexInfo && null != indexInfo.getDocument())
		{
			for (DocumentField property : indexInfo.getDocument().getFields())
			{
				children.add(new IndexProperty(this, "{ " + property.getName() + ": " + property.getValue() + " }"));
			}
		}
	}
	
	/**
	 * Stores the name taken from indexInfo, not this object's name field.
	 */
	public Map toMap()
	{
		Map map = new HashMap();
		
		map.put("name", indexInfo.getName());
		map.put("indexInfo", indexInfo.toMap());
		
		return map;
	}
	
	public static Index fromMap(Map map)
	{
		Index index = new Index();
		
		index.setName((String)map.get("name"));
		index.setIndexInfo(IndexInfo.fromMap((Map)map.get("indexInfo")));
		
		return index;
	}
}
