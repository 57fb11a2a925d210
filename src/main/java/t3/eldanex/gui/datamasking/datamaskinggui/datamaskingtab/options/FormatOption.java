package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskFormat;

/**
 * The format the unit writes its masked values in ({@link MaskFormat}); the items follow the
 * order of the enum constants.
 */
public final class FormatOption implements MaskingOption {

    public static final FormatOption INSTANCE = new FormatOption();

    private FormatOption() {
    }

    @Override
    public List<String> getItems() {
        // An item's index equals the constant's ordinal. Reordering the constants changes which
        // item shows, while getSelected and apply stay in step.
        return Arrays.stream(MaskFormat.values()).map(MaskFormat::getDescription).collect(Collectors.toList());
    }

    @Override
    public int getSelected(DataMaskUnit unit) {
        // A unit with no format throws NullPointerException here.
        return unit.getFormat().ordinal();
    }

    @Override
    public void apply(DataMaskUnit unit, int index) {
        // The index must lie between 0 and the number of constants minus one; otherwise this
        // throws ArrayIndexOutOfBoundsException.
        unit.setFormat(MaskFormat.values()[index]);
    }
}
