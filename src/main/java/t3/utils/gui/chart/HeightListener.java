/*
 * Listener that StackedRegionBox attaches to its children's heights, so any change makes the box
 * recompute its total height.
 */
package t3.utils.gui.chart;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class HeightListener implements ChangeListener
{
    final StackedRegionBox owner;

    HeightListener(StackedRegionBox owner)
    {
        this.owner = owner;
    }

    public void onValueChanged(ObservableValue value, Number oldValue, Number newValue)
    {
        owner.updateHeight();
    }

    @Override
    public void changed(ObservableValue value, Object oldValue, Object newValue)
    {
        // Both casts expect a numeric property such as a region height.
        onValueChanged(value, (Number) oldValue, (Number) newValue);
    }
}
