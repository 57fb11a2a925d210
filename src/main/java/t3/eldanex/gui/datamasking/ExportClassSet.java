/*
 * A set of the five export source classes that ExportChecker looks up; it matches exact classes by
 * equals, so subclasses of these are not exportable.
 */
package t3.eldanex.gui.datamasking;

import java.util.HashSet;

import t3.utils.export.node.AggregateQuerySource;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.node.ExportCellsSource;
import t3.utils.export.node.ExportDocumentsSource;
import t3.utils.export.node.FindQuerySource;

class ExportClassSet extends HashSet
{
	ExportClassSet()
	{
		add(AggregateQuerySource.class);
		add(CollectionSource.class);
		add(ExportDocumentsSource.class);
		add(ExportCellsSource.class);
		add(FindQuerySource.class);
	}
}
