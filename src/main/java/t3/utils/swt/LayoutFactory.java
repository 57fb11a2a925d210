package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds SWT layouts. The starters hand out a {@link Builder} of {@link GridLayout}; "fillDefaults"
 * style starters have no margins or spacing, the others keep SWT's defaults (margins 5, spacing 5).
 * {@link #fillLayout()} builds a {@link FillLayout}.
 */
public final class LayoutFactory {

    /**
     * Each factory holds its own builder with SWT's defaults; the static starters do not use it.
     */
    private final Builder builder = swtDefaults();

    private LayoutFactory() {
    }

    /** A factory whose {@link #build()} gives a one-column grid layout with SWT's defaults. */
    public static LayoutFactory newInstance() {
        return new LayoutFactory();
    }

    public GridLayout build() {
        // Returns a fresh GridLayout on every call, so one factory can serve several composites.
        return builder.build();
    }

    // ------------------------------------------------------------------ starters: SWT defaults

    public static Builder swtDefaults() {
        // new GridLayout() gives one column of unequal width, margins 5 and spacing 5.
        return new Builder(new GridLayout());
    }

    /**
     * Other names for swtDefaults(), up to createGridLayout(). row() and rowLayout() also give a
     * grid, not a RowLayout.
     */
    public static Builder create() {
        return swtDefaults();
    }

    public static Builder builder() {
        return swtDefaults();
    }

    public static Builder gridLayout() {
        return swtDefaults();
    }

    public static Builder grid() {
        return swtDefaults();
    }

    public static Builder newLayout() {
        return swtDefaults();
    }

    public static Builder row() {
        return swtDefaults();
    }

    public static Builder rowLayout() {
        return swtDefaults();
    }

    public static Builder createRowLayout() {
        return swtDefaults();
    }

    public static Builder createDefault() {
        return swtDefaults();
    }

    public static Builder singleColumn() {
        return swtDefaults();
    }

    public static Builder newLayoutWithDefaults() {
        return swtDefaults();
    }

    public static Builder defaults() {
        return swtDefaults();
    }

    public static Builder defaultBuilder() {
        return swtDefaults();
    }

    public static Builder standard() {
        return swtDefaults();
    }

    public static Builder paddedLayout() {
        return swtDefaults();
    }

    public static Builder newBuilder() {
        return swtDefaults();
    }

    public static Builder getDefault() {
        return swtDefaults();
    }

    public static Builder defaultGrid() {
        return swtDefaults();
    }

    public static Builder createGridLayout() {
        return swtDefaults();
    }

    /** A builder of a grid with equal-width columns. */
    public static Builder equalGridLayout() {
        // Still one column until numColumns() is set; equal width only matters with more columns.
        return swtDefaults().equalWidth(true);
    }

    /** A grid layout of the given columns with SWT's defaults. */
    public static GridLayout gridLayout(int columns) {
        // Returns a finished layout, not a builder; columns keep their natural widths.
        return new GridLayout(columns, false);
    }

    public static GridLayout createColumns(int columns) {
        return gridLayout(columns);
    }

    /** A builder starting from the composite's current grid layout (or SWT's defaults). */
    public static Builder fromLayoutOf(Composite composite) {
        Builder b = swtDefaults();
        // A layout of another kind, or none, leaves SWT's defaults.
        if (composite.getLayout() instanceof GridLayout) {
            GridLayout l = (GridLayout) composite.getLayout();
            b.layout.numColumns = l.numColumns;
            b.layout.makeColumnsEqualWidth = l.makeColumnsEqualWidth;
            // Goes through spacing(), so a negative spacing in the source layout leaves SWT's 5
            // instead of being copied.
            b.margins(l.marginWidth, l.marginHeight).spacing(l.horizontalSpacing, l.verticalSpacing);
            // The side margins are copied directly. SWT adds them to marginWidth and marginHeight.
            b.layout.marginLeft = l.marginLeft;
            b.layout.marginRight = l.marginRight;
            b.layout.marginTop = l.marginTop;
            b.layout.marginBottom = l.marginBottom;
        }
        return b;
    }

    // ------------------------------------------------------------------ starters: no margins

    public static Builder fillDefaults() {
        // Side margins already default to 0, so the result has no gap at its edges or between
        // cells.
        return swtDefaults().margins(0, 0).spacing(0, 0);
    }

    /**
     * Other names for fillDefaults(), up to compactGridLayout().
     */
    public static Builder fill() {
        return fillDefaults();
    }

    public static Builder filled() {
        return fillDefaults();
    }

    public static Builder compact() {
        return fillDefaults();
    }

    public static Builder compactGrid() {
        return fillDefaults();
    }

    public static Builder compactLayout() {
        return fillDefaults();
    }

    public static Builder compactGridLayout() {
        return fillDefaults();
    }

    public static FillBuilder fillLayout() {
        // A horizontal FillLayout with no margins or spacing until they are set.
        return new FillBuilder();
    }

    /** Builder of a {@link GridLayout}. */
    public static final class Builder {

        /**
         * Changed by every setting; build() hands out a copy.
         */
        private final GridLayout layout;

        private Builder(GridLayout layout) {
            this.layout = layout;
        }

        public Builder numColumns(int columns) {
            layout.numColumns = columns;
            return this;
        }

        public Builder columns(int columns) {
            return numColumns(columns);
        }

        public Builder setNumColumns(int columns) {
            return numColumns(columns);
        }

        public Builder equalWidth(boolean equal) {
            layout.makeColumnsEqualWidth = equal;
            return this;
        }

        public Builder makeColumnsEqualWidth(boolean equal) {
            return equalWidth(equal);
        }

        public Builder margins(int width, int height) {
            layout.marginWidth = width;
            layout.marginHeight = height;
            return this;
        }

        public Builder margin(int width, int height) {
            return margins(width, height);
        }

        public Builder setMargins(int width, int height) {
            return margins(width, height);
        }

        public Builder marginSize(int width, int height) {
            return margins(width, height);
        }

        public Builder marginWidthHeight(int width, int height) {
            return margins(width, height);
        }

        public Builder inset(int left, int right, int top, int bottom) {
            // Sets the four sides, not marginWidth or marginHeight. Those stay as they are and add
            // to these.
            return margins(left, right, top, bottom);
        }

        /**
         * A preferred size for the composite. SWT's GridLayout (a final class) holds no size, so the
         * hint is not kept: the composite's own layout data carries its size.
         */
        public Builder sizeHint(int width, int height) {
            return this;
        }

        public Builder padding(int width, int height) {
            return margins(width, height);
        }

        public Builder marginWidth(int width, int height) {
            return margins(width, height);
        }

        public Builder marginHeight(int width, int height) {
            return margins(width, height);
        }

        /** Columns and whether they are of equal width (non-zero). */
        public Builder columns(int columns, int equalWidth) {
            // Any non-zero equalWidth means equal widths, so columns(3, 1) and columns(3, -1) both
            // give equal columns.
            return numColumns(columns).equalWidth(equalWidth != 0);
        }

        /** The same spacing between columns and rows. */
        public Builder spacing(int spacing) {
            // A negative value keeps both current spacings.
            return spacing(spacing, spacing);
        }

        public Builder horizontalSpacing(int horizontal, int vertical) {
            return spacing(horizontal, vertical);
        }

        public Builder verticalSpacing(int horizontal, int vertical) {
            return spacing(horizontal, vertical);
        }

        public Builder marginWidth(int width) {
            layout.marginWidth = width;
            return this;
        }

        public Builder marginHeight(int height) {
            layout.marginHeight = height;
            return this;
        }

        /** Extra margins on each side: left, right, top, bottom (as JFace's extendedMargins). */
        public Builder margins(int left, int right, int top, int bottom) {
            // SWT adds these to marginWidth and marginHeight. margins(5, 5) then margins(2, 0, 0,
            // 0) puts the left edge 7 px in.
            layout.marginLeft = left;
            layout.marginRight = right;
            layout.marginTop = top;
            layout.marginBottom = bottom;
            return this;
        }

        public Builder extendedMargins(int left, int right, int top, int bottom) {
            return margins(left, right, top, bottom);
        }

        public Builder padding(int left, int right, int top, int bottom) {
            return margins(left, right, top, bottom);
        }

        public Builder setPadding(int left, int right, int top, int bottom) {
            return margins(left, right, top, bottom);
        }

        /** Spacing between cells; a negative value keeps the current one. */
        public Builder spacing(int horizontal, int vertical) {
            // Negative values are skipped, so spacing(-1, 10) sets only the row spacing.
            if (horizontal >= 0) {
                layout.horizontalSpacing = horizontal;
            }
            if (vertical >= 0) {
                layout.verticalSpacing = vertical;
            }
            return this;
        }

        public Builder setSpacing(int horizontal, int vertical) {
            return spacing(horizontal, vertical);
        }

        public Builder horizontalSpacing(int spacing) {
            // Unlike spacing(int, int), this stores a negative value.
            layout.horizontalSpacing = spacing;
            return this;
        }

        public Builder verticalSpacing(int spacing) {
            layout.verticalSpacing = spacing;
            return this;
        }

        /**
         * Keeps the columns at least this many pixels apart (the horizontal spacing grows to it).
         */
        public Builder minWidth(int width) {
            // Only ever widens the spacing. With spacing 5, minWidth(10) gives 10 and minWidth(3)
            // keeps 5.
            layout.horizontalSpacing = Math.max(layout.horizontalSpacing, width);
            return this;
        }

        /** A new GridLayout with the settings made so far. */
        public GridLayout build() {
            // The copy keeps layouts already handed out apart from later changes to this builder.
            GridLayout l = new GridLayout(layout.numColumns, layout.makeColumnsEqualWidth);
            l.marginWidth = layout.marginWidth;
            l.marginHeight = layout.marginHeight;
            l.marginLeft = layout.marginLeft;
            l.marginRight = layout.marginRight;
            l.marginTop = layout.marginTop;
            l.marginBottom = layout.marginBottom;
            l.horizontalSpacing = layout.horizontalSpacing;
            l.verticalSpacing = layout.verticalSpacing;
            return l;
        }

        public GridLayout create() {
            return build();
        }

        public GridLayout toGridLayout() {
            return build();
        }

        public GridLayout toLayout() {
            return build();
        }
    }

    /** Builder of a {@link FillLayout}. */
    public static final class FillBuilder {

        /**
         * The type stays the FillLayout default, SWT.HORIZONTAL, because no setting changes it.
         */
        private final FillLayout layout = new FillLayout();

        private FillBuilder() {
        }

        public FillBuilder margins(int width, int height) {
            layout.marginWidth = width;
            layout.marginHeight = height;
            return this;
        }

        public FillBuilder spacing(int spacing) {
            layout.spacing = spacing;
            return this;
        }

        /** FillLayout has one spacing, between its (horizontal) children: the first value. */
        public FillBuilder spacing(int horizontal, int vertical) {
            return spacing(horizontal);
        }

        public FillLayout build() {
            // A fresh layout on every call, with the builder's type, margins and spacing.
            FillLayout l = new FillLayout(layout.type);
            l.marginWidth = layout.marginWidth;
            l.marginHeight = layout.marginHeight;
            l.spacing = layout.spacing;
            return l;
        }

        public FillLayout create() {
            return build();
        }
    }
}
