package app.utils;

/**
 * Unit of a progress count (for example "documents"), with the range of fraction digits that a
 * count in this unit is shown with.
 */
public class ProgressUnits {

    /**
     * Fewest and most digits after the decimal point that a count in this unit is shown with.
     */
    private final int minFractionDigits;

    private final int maxFractionDigits;

    private String unitText = "";

    public ProgressUnits(int minFractionDigits, int maxFractionDigits) {
        this.minFractionDigits = minFractionDigits;
        this.maxFractionDigits = maxFractionDigits;
    }

    public String getUnitText() {
        return unitText;
    }
}
