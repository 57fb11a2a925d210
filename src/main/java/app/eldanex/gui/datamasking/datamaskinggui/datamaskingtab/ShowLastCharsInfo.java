package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Holds how many trailing characters stay visible, starting from MaskingDefaults. The count is
 * stored in a map under "showLastCharsValue".
 */
public class ShowLastCharsInfo implements DMConfigurationInfo {

    private int showLastCharsValue = MaskingDefaults.SHOW_LAST_CHARS_VALUE;

    public int getShowLastCharsValue() {
        return showLastCharsValue;
    }

    public void setShowLastCharsValue(int showLastCharsValue) {
        this.showLastCharsValue = showLastCharsValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ShowLastCharsInfo))
            return false;
        ShowLastCharsInfo that = (ShowLastCharsInfo) obj;
        return showLastCharsValue == that.showLastCharsValue;
    }

    @Override
    public void fromMap(Map to) {
        final Object showLastCharsValue = to.get("showLastCharsValue");
        if (showLastCharsValue != null) {
            // The cast unboxes an Integer, so a Long or other boxed type throws
            // ClassCastException. A missing key keeps the current count.
            setShowLastCharsValue((int) showLastCharsValue);
        }
    }

    @Override
    public void toMap(Map from) {
        from.put("showLastCharsValue", getShowLastCharsValue());
    }
}
