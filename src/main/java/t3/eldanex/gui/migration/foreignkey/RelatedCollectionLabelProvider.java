/*
 * Labels rows in the related-collection table. A row whose connection id is null shows as "None",
 * which is the placeholder row; any other row shows as collection@database, for example
 * "orders@shop".
 */
package t3.eldanex.gui.migration.foreignkey;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.schema.CollectionInfo;

class RelatedCollectionLabelProvider extends ColumnLabelProvider {
	final RelatedCollectionPage model;
	
	RelatedCollectionLabelProvider(RelatedCollectionPage model) {
		this.model = model;
	}
	
	@Override
	public String getText(Object element) {
		CollectionInfo ci = (CollectionInfo)element;
		
		if (ci.getConnectionId() == null) {
			return "None";
		}
		
		return ci.getCollectionName() + "@" + ci.getDatabaseName();		
	}
}
