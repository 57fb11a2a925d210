package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder of SWT {@link GridData}. The "fill" starters align both ways to FILL; the others
 * start from SWT's defaults (BEGINNING, CENTER). A control that grabs space fills it in the grabbed
 * direction, unless the caller chose an alignment. Every builder call returns the builder and
 * {@link #build()} (or one of its synonyms) hands out a fresh GridData.
 */
public final class GridDataBuilder {

    /**
     * Only the static starters are used; no instance is made.
     */
    private GridDataBuilder() {
    }

    // ------------------------------------------------------------------ starters: SWT defaults

    public static Builder swtDefaults() {
        // These are the alignments a bare new GridData starts with, so the result matches SWT's
        // defaults until something is changed.
        return new Builder(SWT.BEGINNING, SWT.CENTER);
    }

    /**
     * This and the starters below, up to compact(), are other names for swtDefaults().
     */
    public static Builder create() {
        return swtDefaults();
    }

    public static Builder builder() {
        return swtDefaults();
    }

    public static Builder newGridData() {
        return swtDefaults();
    }

    public static Builder newData() {
        return swtDefaults();
    }

    public static Builder grid() {
        return swtDefaults();
    }

    public static Builder newFieldData() {
        return swtDefaults();
    }

    public static Builder createDefault() {
        return swtDefaults();
    }

    public static Builder plain() {
        return swtDefaults();
    }

    public static Builder newBuilder() {
        return swtDefaults();
    }

    public static Builder data() {
        return swtDefaults();
    }

    public static Builder newGrid() {
        return swtDefaults();
    }

    public static Builder gridDefaults() {
        return swtDefaults();
    }

    public static Builder defaultBuilder() {
        return swtDefaults();
    }

    public static Builder createGridDataBasic() {
        return swtDefaults();
    }

    public static Builder standard() {
        return swtDefaults();
    }

    public static Builder defaults() {
        return swtDefaults();
    }

    public static Builder start() {
        return swtDefaults();
    }

    public static Builder begin() {
        return swtDefaults();
    }

    public static Builder plainBuilder() {
        return swtDefaults();
    }

    public static Builder labelBuilder() {
        return swtDefaults();
    }

    public static Builder createSpanned() {
        return swtDefaults();
    }

    public static Builder createGridData() {
        return swtDefaults();
    }

    public static Builder createGrid() {
        return swtDefaults();
    }

    public static Builder createCompact() {
        return swtDefaults();
    }

    public static Builder compact() {
        return swtDefaults();
    }

    // ------------------------------------------------------------------ starters: other alignments

    public static Builder fillDefaults() {
        // FILL both ways but without grabbing. The control fills its cell, but the cell gets no
        // excess space until grab() or fill(...) is called.
        return new Builder(SWT.FILL, SWT.FILL);
    }

    /**
     * Other names for fillDefaults(), up to filledGridData().
     */
    public static Builder fill() {
        return fillDefaults();
    }

    public static Builder filled() {
        return fillDefaults();
    }

    public static Builder newFillGridData() {
        return fillDefaults();
    }

    public static Builder createFill() {
        return fillDefaults();
    }

    public static Builder fillBuilder() {
        return fillDefaults();
    }

    public static Builder fillGrid() {
        return fillDefaults();
    }

    public static Builder createFilling() {
        return fillDefaults();
    }

    public static Builder filledGridData() {
        return fillDefaults();
    }

    /**
     * Starts from SWT's defaults (BEGINNING, CENTER), not from a fill.
     */
    public static Builder labelData() {
        return swtDefaults();
    }

    public static Builder createCentered() {
        // Centred both ways, with no grabbing.
        return new Builder(SWT.CENTER, SWT.CENTER);
    }

    public static Builder horizontal() {
        // Fills its cell's width and is centred vertically. There is no grabbing, so the width
        // grows only when the column does.
        return new Builder(SWT.FILL, SWT.CENTER);
    }

    /** The builder that the starters hand out. */
    public static final class Builder {

        /**
         * Holds the settings. build() copies it, so the builder can go on and every GridData
         * handed out is a separate object.
         */
        private final GridData data = new GridData();

        /**
         * Set once align() runs, including through span() or hint(). From then on grab() leaves
         * the alignment alone.
         */
        private boolean aligned;

        private Builder(int horizontal, int vertical) {
            data.horizontalAlignment = horizontal;
            data.verticalAlignment = vertical;
        }

        // -------------------------------------------------------------- settings

        /** Grabs the excess space; without a chosen alignment, fills it in the grabbed directions. */
        public Builder grab(boolean horizontal, boolean vertical) {
            // Only directions passed as true switch to FILL; false keeps the current alignment.
            if (!aligned) {
                data.horizontalAlignment = horizontal ? SWT.FILL : data.horizontalAlignment;
                data.verticalAlignment = vertical ? SWT.FILL : data.verticalAlignment;
            }
            // Both flags are replaced on every call, so grab(true, false) after grab(false, true)
            // ends the vertical grab.
            data.grabExcessHorizontalSpace = horizontal;
            data.grabExcessVerticalSpace = vertical;
            return this;
        }

        public Builder setGrab(boolean horizontal, boolean vertical) {
            return grab(horizontal, vertical);
        }

        public Builder align(int horizontal, int vertical) {
            aligned = true;
            data.horizontalAlignment = horizontal;
            data.verticalAlignment = vertical;
            return this;
        }

        public Builder alignment(int horizontal, int vertical) {
            return align(horizontal, vertical);
        }

        public Builder setAlignment(int horizontal, int vertical) {
            return align(horizontal, vertical);
        }

        /** FILL alignment and grabbing in the chosen directions. */
        public Builder fill(boolean horizontal, boolean vertical) {
            // Sets FILL even after align(), which grab() alone would not do. A false direction
            // also stops grabbing, through grab().
            if (horizontal) {
                data.horizontalAlignment = SWT.FILL;
            }
            if (vertical) {
                data.verticalAlignment = SWT.FILL;
            }
            return grab(horizontal, vertical);
        }

        /** Spans; some screens pass a vertical alignment as the rows (e.g. span(4, SWT.CENTER)): it aligns. */
        public Builder span(int columns, int rows) {
            data.horizontalSpan = columns;
            // SWT.BEGINNING (1) and SWT.FILL (4) can be real row counts, so only alignment values
            // above SWT.FILL count as an alignment; span(2, 1) spans one row.
            if (rows > SWT.FILL && isAlignment(rows)) {
                // The column span is still set. The vertical span keeps its value and the
                // horizontal alignment stays as it was.
                return align(data.horizontalAlignment, rows);
            }
            data.verticalSpan = rows;
            return this;
        }

        /**
         * A size hint; some screens pass alignment constants here (e.g. hint(SWT.FILL, SWT.FILL)),
         * so a pair of alignment constants sets the alignment instead.
         */
        public Builder hint(int width, int height) {
            // Both values must be alignment constants. hint(SWT.FILL, 40) is a size with width 4
            // px, while hint(4, 4) aligns FILL both ways.
            if (isAlignment(width) && isAlignment(height)) {
                return align(width, height);
            }
            data.widthHint = width;
            data.heightHint = height;
            return this;
        }

        private static boolean isAlignment(int v) {
            return v == SWT.FILL || v == SWT.CENTER || v == SWT.BEGINNING || v == SWT.END || v == SWT.LEFT
                    || v == SWT.RIGHT || v == SWT.TOP || v == SWT.BOTTOM;
        }

        public Builder hints(int width, int height) {
            return hint(width, height);
        }

        public Builder sizeHint(int width, int height) {
            return hint(width, height);
        }

        public Builder size(int width, int height) {
            return hint(width, height);
        }

        public Builder widthHint(int width, int height) {
            return hint(width, height);
        }

        /**
         * Replaces the indents and drops anything spacing() added before; spacing() has to come
         * after indent().
         */
        public Builder indent(int horizontal, int vertical) {
            data.horizontalIndent = horizontal;
            data.verticalIndent = vertical;
            return this;
        }

        /** Indents (GridData has no margins of its own). */
        public Builder margins(int horizontal, int vertical) {
            return indent(horizontal, vertical);
        }

        public Builder setMargins(int horizontal, int vertical) {
            return indent(horizontal, vertical);
        }

        public Builder padding(int horizontal, int vertical) {
            return indent(horizontal, vertical);
        }

        /** GridData has no spacing of its own: the spacing is added to the indents. */
        public Builder spacing(int horizontal, int vertical) {
            // Adds to the indents rather than replacing them. indent(5, 0) then spacing(3, 2)
            // gives indents 8 and 2, and a second call adds again.
            data.horizontalIndent += horizontal;
            data.verticalIndent += vertical;
            return this;
        }

        public Builder minSize(int width, int height) {
            // In SWT these minimums apply only in the directions where the control grabs excess
            // space.
            data.minimumWidth = width;
            data.minimumHeight = height;
            return this;
        }

        public Builder minimumSize(int width, int height) {
            return minSize(width, height);
        }

        // ------------------------------------------------------------------ results

        /** A new GridData with the settings made so far. */
        public GridData build() {
            // The constructor sets alignment, grab and spans; hints, indents and minimums are
            // copied below. Other fields keep GridData's defaults.
            GridData gd = new GridData(data.horizontalAlignment, data.verticalAlignment, data.grabExcessHorizontalSpace,
                    data.grabExcessVerticalSpace, data.horizontalSpan, data.verticalSpan);
            gd.widthHint = data.widthHint;
            gd.heightHint = data.heightHint;
            gd.horizontalIndent = data.horizontalIndent;
            gd.verticalIndent = data.verticalIndent;
            gd.minimumWidth = data.minimumWidth;
            gd.minimumHeight = data.minimumHeight;
            return gd;
        }

        public GridData create() {
            return build();
        }

        public GridData toGridData() {
            return build();
        }

        public GridData toData() {
            return build();
        }
    }
}
