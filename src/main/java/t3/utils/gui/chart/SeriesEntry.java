/*
 * Map.Entry pairing a chart key with a double value. It also carries an optional color hint and an
 * attached object; the generic entry accessors box the value as Double.
 */
package t3.utils.gui.chart;

import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.graphics.RGB;

public class SeriesEntry implements Map.Entry
{
    private Object key;
    /**
     * Primitive, so a no-argument entry starts at 0.0.
     */
    private double value;
    private RGB color;
    private Object extra;

    public SeriesEntry() {
    }

    public SeriesEntry(Object key, double value)
    {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey()
    {
        return this.key;
    }

    @Override
    public Object setValue(Object value)
    {
        // Only Double is accepted; another Number type throws ClassCastException, and null fails
        // when unboxed into the primitive field.
        return setDoubleValue((Double) value);
    }

    @Override
    public Object getValue()
    {
        return getDoubleValue();
    }

    /** Hint at desired color of series entry */
    public void setColor(RGB color) {
        this.color = color;
    }

    public Optional getColor()
    {
        // Empty until a color hint is set.
        return Optional.ofNullable(this.color);
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public Double getDoubleValue()
    {
        return this.value;
    }

    public Double setDoubleValue(Double value)
    {
        this.value = value;
        return value;
    }

    /** Attach an additional object to this entry */
    public SeriesEntry withExtra(Object other) {
        // Returns this so the call can chain after construction.
        this.extra = other;
        return this;
    }

    public Object getExtra() {
        return extra;
    }
}
