package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Holds how many leading characters stay visible, starting from MaskingDefaults. The count is
 * stored in a map under "showFirstCharsValue".
 */
public class ShowFirstCharsInfo implements DMConfigurationInfo {

    private int showFirstCharsValue = MaskingDefaults.SHOW_FIRST_CHARS_VALUE;

    public int getShowFirstCharsValue() {
        return showFirstCharsValue;
    }

    public void setShowFirstCharsValue(int showFirstCharsValue) {
        this.showFirstCharsValue = showFirstCharsValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ShowFirstCharsInfo))
            return false;
        ShowFirstCharsInfo that = (ShowFirstCharsInfo) obj;
        return showFirstCharsValue == that.showFirstCharsValue;
    }

    @Override
    public void fromMap(Map to) {
        final Object showFirstCharsValue = to.get("showFirstCharsValue");
        if (showFirstCharsValue != null) {
            // The cast unboxes an Integer. A value of another boxed type, such as Long, throws
            // ClassCastException. A missing key keeps the current count.
            setShowFirstCharsValue((int) showFirstCharsValue);
        }
    }

    @Override
    public void toMap(Map from) {
        // The count is autoboxed to Integer, which fromMap's cast reads back.
        from.put("showFirstCharsValue", getShowFirstCharsValue());
    }
}
