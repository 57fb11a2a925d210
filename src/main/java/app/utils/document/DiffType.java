package app.utils.document;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;

/**
 * How a field of a compared document relates to its counterpart: identical, differing, or present
 * on one side only; the _SIDE forms say on which side's tree the mark sits.
 */
public enum DiffType {
    IDENTICAL,
    DIFFERING,
    SOURCE_ONLY,
    TARGET_ONLY,
    DIFFERING_SOURCE_SIDE,
    DIFFERING_TARGET_SIDE,
    SOURCE_ONLY_SOURCE_SIDE,
    SOURCE_ONLY_TARGET_SIDE,
    TARGET_ONLY_SOURCE_SIDE,
    TARGET_ONLY_TARGET_SIDE;

    /** The marks of fields that exist on one side only. */
    private static final Map<DiffType, Color> COLOURS = new EnumMap<>(DiffType.class);

    /**
     * isOneSideOnly and DocumentField.findSideChainTop read this set, so it must list every form
     * of one-side-only state.
     */
    public static final Set<DiffType> ONE_SIDE_ONLY = EnumSet.of(SOURCE_ONLY, TARGET_ONLY, SOURCE_ONLY_SOURCE_SIDE,
            SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE);

    /**
     * The background colour that marks a field with this state in the compare views: yellow for
     * differing, green for source only, blue for target only, none for identical.
     */
    public Color getSyncColour() {
        if (isDiffering()) {
            // computeIfAbsent creates one Color per constant and reuses it. Constants with the
            // same colour still get separate Color objects.
            return COLOURS.computeIfAbsent(this, t -> new Color(255, 243, 176));
        } else if (this == SOURCE_ONLY || this == SOURCE_ONLY_SOURCE_SIDE || this == SOURCE_ONLY_TARGET_SIDE) {
            return COLOURS.computeIfAbsent(this, t -> new Color(200, 240, 200));
        } else if (this == TARGET_ONLY || this == TARGET_ONLY_SOURCE_SIDE || this == TARGET_ONLY_TARGET_SIDE) {
            return COLOURS.computeIfAbsent(this, t -> new Color(200, 220, 250));
        }
        // Only IDENTICAL reaches this line; null means no background is set.
        return null;
    }

    public boolean isDiffering() {
        return this == DIFFERING || this == DIFFERING_SOURCE_SIDE || this == DIFFERING_TARGET_SIDE;
    }

    public boolean isOneSideOnly() {
        return ONE_SIDE_ONLY.contains(this);
    }
}
