/*
 * Stores tree view states under the "docsview.settings.tree" store name. Saved XML is parsed into
 * tree view states, and each entry is keyed by the query type's prefix followed by the node's
 * name.
 */
package app.utils.docsview;

import java.util.Optional;

import app.utils.document.DocumentNode;

/**
 * Stores tree view settings.
 *
 */
public class TreeViewSettings extends ViewStateStore 

{

	TreeViewSettings() {
		super("docsview.settings.tree");
	}

	protected Optional prefixedName(QueryType queryType, DocumentNode node) 
	{
		// A node without a name gives an empty key.
		return node.getNodeName().map(nodeName -> queryType.getPrefix() + nodeName);
	}

	protected DocsTreeViewState wrapNode(String xml) 
	{
		return DocsTreeViewState.fromXml(xml);
	}

	@Override
	protected ViewState parseValue(String xml) 
	{
		return wrapNode(xml);
	}

	@Override
	protected Optional findKey(QueryType queryType, Object node) 
	{
		return prefixedName(queryType, (DocumentNode)node);
	}
	
}
