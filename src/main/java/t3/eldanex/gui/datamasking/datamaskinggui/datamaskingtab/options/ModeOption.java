package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;
import t3.utils.export.InsertionMode;

/**
 * How the unit's masked documents go into the target collection ({@link InsertionMode}), e.g.
 * "Overwrite existing" or "Drop existing collection".
 */
public final class ModeOption implements MaskingOption {

    public static final ModeOption INSTANCE = new ModeOption();

    private ModeOption() {
    }

    @Override
    public List<String> getItems() {
        // E.g. a constant named OVERWRITE_EXISTING shows as "Overwrite existing". An item's index
        // equals the constant's ordinal.
        return Arrays.stream(InsertionMode.values())
                .map(m -> StringUtils.capitalize(m.name().toLowerCase().replace('_', ' ')))
                .collect(Collectors.toList());
    }

    @Override
    public int getSelected(DataMaskUnit unit) {
        return unit.getMode().ordinal();
    }

    @Override
    public void apply(DataMaskUnit unit, int index) {
        // The index must be a valid ordinal of InsertionMode; otherwise this throws
        // ArrayIndexOutOfBoundsException.
        unit.setMode(InsertionMode.values()[index]);
    }
}
