/*
 * Holds a filter's on/off flag and its optional text value; the default is enabled with no value.
 */
package t3.utils.export.selection;

import java.util.Optional;

public class FilterState {
    public Optional value;
    /**
     * Marked volatile so that other threads see a change made by setEnabled.
     */
    private volatile boolean enabled;

    public static FilterState createDefault() {
        return new FilterState(true, Optional.empty());
    }

    public FilterState(Boolean enabled, Optional value) {
        this.enabled = enabled;
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        // A null argument throws here when it is unboxed into the field.
        this.enabled = enabled;
    }

    public void setValue(String value) {
        // A null value clears the filter text back to empty.
        this.value = Optional.ofNullable(value);
    }

    public String getValueOrEmpty() {
        return (String) value.orElse("");
    }
}
