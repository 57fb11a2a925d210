/*
 * Extends ComparisonConfig with the two tree items picked for a collection pair and a display
 * color for the row. The first constructor derives both collection configs from the
 * CollectionTreeNode attached to each item; the second passes copies of given configs; the third
 * wraps an existing config with no items. A color list is shared between rows: each constructor
 * that assigns a color takes its first entry and rotates the list, so successive rows get
 * different colors. isValid is true only when both items are non-null.
 */
package app.diff.model;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.FieldFilterList;
import app.comparison.FieldScope;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.swt.UiThread;

/**
 * Database model aka collection diff setup
 *
 */
public class TreeDiffRow extends ComparisonConfig {

    /**
     * Source item
     */
    private final TreeItem sourceItem;
    /**
     * Target item
     */
    private final TreeItem targetItem;

    /**
     * Row color, taken in turn from the shared color list
     */
    private Color color = createDefaultColor();

    /**
     * Both items must be non-null and carry CollectionTreeNode data, because their data is cast and
     * dereferenced before any check. The color list must be non-empty and modifiable.
     */
    public TreeDiffRow(TreeItem sourceItem, String sourceQuery, String sourceProjection, TreeItem targetItem,
                       String targetQuery, String targetProjection, boolean matchOnId, FieldFilterList matchFields,
                       FieldScope compareMode, FieldFilterList comparisonFields, FieldFilterList ignoredFields,
                       List colorArray) {

        // Each side's CollectionConfig takes the connection id, database name and collection name
        // from the item's CollectionTreeNode, plus the query and projection passed in.
        super(new CollectionConfig(((CollectionTreeNode) sourceItem.getData())
                        .getConnectionNode().getId(), ((CollectionTreeNode) sourceItem.getData())
                        .getDatabaseName(), ((CollectionTreeNode) sourceItem.getData()).getName(),
                        sourceQuery, sourceProjection), new CollectionConfig(((CollectionTreeNode) targetItem.getData())
                        .getConnectionNode().getId(), ((CollectionTreeNode) targetItem.getData())
                        .getDatabaseName(), ((CollectionTreeNode) targetItem.getData()).getName(),
                        targetQuery, targetProjection), matchOnId, matchFields, compareMode, comparisonFields, ignoredFields);

        this.sourceItem = sourceItem;
        this.targetItem = targetItem;

        //Set the color
        color = (Color) colorArray.get(0);
        // Rotating by one moves the last entry to the front, so with [red, green, blue] this row
        // gets red and the list becomes [blue, red, green], giving the next row blue.
        Collections.rotate(colorArray, 1);
    }

    /**
     * Config ctor
     *
     * @param sourceItem
     * @param sCfg
     * @param targetItem
     * @param tCfg
     * @param matchOnId
     * @param matchFields
     * @param compareMode
     * @param comparisonFields
     * @param ignoredFields
     * @param batchSize
     * @param colorArray
     */
    public TreeDiffRow(final TreeItem sourceItem, final CollectionConfig sCfg,
                       final TreeItem targetItem, final CollectionConfig tCfg, final boolean matchOnId,
                       final FieldFilterList matchFields, FieldScope compareMode, final FieldFilterList comparisonFields,
                       final FieldFilterList ignoredFields, final int batchSize, final boolean numbersEqual,
                       final boolean tolerant, final double precision, List colorArray, boolean considerNullAsNonExistant) {
        // The configs passed up are the results of copy(), not the caller's objects.
        super(sCfg.copy(), tCfg.copy(), matchOnId, matchFields, compareMode,
                comparisonFields, ignoredFields, batchSize, numbersEqual,
                tolerant, precision, considerNullAsNonExistant);

        this.sourceItem = sourceItem;
        this.targetItem = targetItem;

        // A color is taken and the list rotated only when both items exist; otherwise the row
        // keeps the value from createDefaultColor and the list is left unchanged for the next row.
        if (this.sourceItem != null && this.targetItem != null) {
            //Set the color
            color = (Color) colorArray.get(0);
            Collections.rotate(colorArray, 1);
        }
    }

    /**
     * Config ctor
     *
     * @param config
     */
    public TreeDiffRow(final ComparisonConfig config) {
        // Unlike the item-based constructor, this passes the config's source and target configs on
        // as returned, without calling copy().
        super(config.getSourceConfig(), config.getTargetConfig(), config.isMatchOnId(),
                config.getConfiguredMatchFields(), config.getCompareMode(), config.getComparisonFields(),
                config.getIgnoredFields(), config.getBatchSize(), config.isNumbersEqual(),
                config.isCompareFloatsWithTolerance(), config.getFloatTolerance(), config.isTreatNullAsMissing());
        // With no items, isValid returns false and the color stays the default from field
        // initialisation.
        this.sourceItem = null;
        this.targetItem = null;
    }

    public TreeItem getSourceItem() {
        return sourceItem;
    }

    public TreeItem getTargetItem() {
        return targetItem;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public boolean isValid() {
        return sourceItem != null && targetItem != null;
    }

    /**
     * Runs as a field initialiser before any constructor body. When UiThread.isActive accepts the
     * current display it returns the theme's primary-background color if a theme is active, else
     * system white; otherwise it returns null, so a row built away from the UI thread and given no
     * list color has a null color.
     */
    private static Color createDefaultColor() {
        final Display display = Display.getCurrent();
        if (UiThread.isActive(display)) {
            return ThemeManager.INSTANCE.isThemed() ?
                    Theme.getColor("primary-background") :
                    display.getSystemColor(SWT.COLOR_WHITE);
        }

        return null;
    }
}
