package app.utils.connman;

import java.util.UUID;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The color that marks the resources of one store (team or local) in the tree; a store keeps its
 * color, and no store id (the local store) has none.
 */
public final class StoreColor {

    private static final RGB[] PALETTE = {
        new RGB(0x1f, 0x77, 0xb4), new RGB(0xff, 0x7f, 0x0e), new RGB(0x2c, 0xa0, 0x2c), new RGB(0xd6, 0x27, 0x28),
        new RGB(0x94, 0x67, 0xbd), new RGB(0x8c, 0x56, 0x4b), new RGB(0xe3, 0x77, 0xc2), new RGB(0x17, 0xbe, 0xcf)
    };
    /**
     * One shared instance serves every null store id and has no color.
     */
    private static final StoreColor NONE = new StoreColor(null);

    private final RGB rgb;
    private Color color;

    private StoreColor(final RGB rgb) {
        this.rgb = rgb;
    }

    public static StoreColor of(final UUID storeId) {
        // floorMod keeps the index in 0..7 even for a negative hash, e.g. -3 gives 5. The same id
        // always gets the same color, but two stores may share one.
        return storeId == null ? NONE : new StoreColor(PALETTE[Math.floorMod(storeId.hashCode(), PALETTE.length)]);
    }

    /** The color, or null for the local store. */
    public synchronized Color getColor() {
        // The Color is made on first use. Synchronized makes sure only one is created when threads
        // race.
        if (color == null && rgb != null) {
            color = new Color(rgb);
        }
        return color;
    }
}
