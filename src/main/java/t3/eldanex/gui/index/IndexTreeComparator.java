/*
 * Orders the top-level Index rows of the index tree by the column the tree currently marks as its
 * sort column. It reads that column and the sort direction from the owner's tree on every
 * comparison. Name, type and field names compare as strings, size compares numerically, and the
 * access column compares by the count and start time packed into the key text. A descending
 * direction negates the result, and a sort column that matches none of the five gives 0.
 */
package t3.eldanex.gui.index;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.eldanex.gui.index2.Index;
import t3.eldanex.gui.index2.IndexProperty;
import t3.utils.jsoneditor.IsoDateParser;
import t3.utils.time.TimeUtils;

class IndexTreeComparator extends ViewerComparator {

    final TreeColumn nameColumn;
    final TreeColumn typeColumn;
    final TreeColumn keysColumn;
    final TreeColumn sizeColumn;
    final TreeColumn accessColumn;

    final IndexManagerTab owner;

    IndexTreeComparator(IndexManagerTab owner, TreeColumn nameColumn, TreeColumn typeColumn, TreeColumn keysColumn, TreeColumn sizeColumn, TreeColumn accessColumn) {

        this.owner = owner;
        this.nameColumn = nameColumn;
        this.typeColumn = typeColumn;
        this.keysColumn = keysColumn;
        this.sizeColumn = sizeColumn;
        this.accessColumn = accessColumn;
    }

    @Override
    public int compare(Viewer viewer, Object o1, Object o2) {

        Tree tree = owner.indexViewer.getTree();
        TreeColumn sortColumn = tree.getSortColumn();

        // Property child rows compare equal to anything, so only Index rows are reordered; the
        // casts below rely on both objects being Index.
        if (o1 instanceof IndexProperty || o2 instanceof IndexProperty) {
            return 0;
        }
        else {
            Index ix1 = ((Index) o1);
            Index ix2 = ((Index) o2);

            int result = 0;
            if (sortColumn == nameColumn) {
                result = ix1.getName().compareTo(ix2.getName());
            }
            else if (sortColumn == typeColumn) {
                result = ix1.getType().compareTo(ix2.getType());
            }
            else if (sortColumn == keysColumn) {
                result = ix1.getFieldNames().compareTo(ix2.getFieldNames());
            }
            else if (sortColumn == sizeColumn) {
                Number n1 = ix1.getSize();
                Number n2 = ix2.getSize();
                // Sizes compare as doubles; for example, 4096.0 against 20480.0 gives a negative
                // result.
                result = Double.compare(n1.doubleValue(), n2.doubleValue());
            }
            else if (sortColumn == accessColumn) {

                String v = ix1.getKey();
                String v2 = ix2.getKey();
                String splitString = " since ";

                try {
                    // Keys set by IndexService look like "42 since <date>". Both keys must contain
                    // " since " to be parsed; otherwise the raw strings are compared, so "7 since
                    // ..." sorts before "n/a". A count that is not a number also falls back to
                    // string comparison through the catch.
                    if (StringUtils.contains(v, splitString)
                            && StringUtils.contains(v2, splitString)) {
                        String[] values = v.split(splitString);
                        String[] values2 = v2.split(splitString);

                        // Access counts compare first, so 5 comes before 12. Equal counts fall
                        // back to the start dates parsed from the text after " since ".
                        result = Long.valueOf(values[0])
                                .compareTo(Long.valueOf(values2[0]));

                        if (result == 0) {
                            result = TimeUtils.compareDates(IsoDateParser.parse(values[1]), IsoDateParser.parse(values2[1]));
                        }
                    }
                    else {
                        // compare strings alphabetically
                        result = v.compareTo(v2);
                    }
                }
                catch (NumberFormatException e) {
                    // compare strings alphabetically
                    result = v.compareTo(v2);
                }
            }

            int direction = tree.getSortDirection();
            // SWT.DOWN flips the sign, so the same comparisons also give descending order.
            if (direction == SWT.DOWN) {
                return -1 * result;
            }

            return result;
        }
    }
}
