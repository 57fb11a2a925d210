/*
 * Attaches SWT accessibility listeners that give automation tools fixed names for controls, tab
 * items, toolbar items and dialog buttons. Each public entry point goes through accessibleOf, so
 * nothing is attached while the AUTOMATION_ACCESSIBILITY feature flag is off, the control is null
 * or it has no Accessible. Each call adds one more listener, so calling twice on the same control
 * attaches two.
 */
package t3.utils.accessibility;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags;
import t3.utils.ar.tabs.TabFolder;

public class AccessibilityUtil {

    private static final int BUTTON_COUNT = 2;

    /**
     * Returns empty in three cases: the flag is disabled, the control is null, or the control has
     * no Accessible. Only the last case is logged as a warning.
     */
    private static Optional<Accessible> accessibleOf(final Control control) {
        if (!FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
            return Optional.empty();
        }

        if (control == null) {
            return Optional.empty();
        }
        Accessible access = control.getAccessible();
        if (access == null) {
            Logger.warn("AccessibilityUtil: control.getAccessible() returned null " + control);
        }
        return Optional.ofNullable(access);
    }

    public static void addAccessibleName(final Control control, final String name) {
        if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
            // Logs each call while the flag is on, before the lookup, so the log shows the request
            // even when a null control is then skipped.
            Logger.warn("AccessibilityUtil: addAccessibilityName() called with control " + control + " and name " + name);
        }
        accessibleOf(control).ifPresent(access -> access.addAccessibleListener(new ControlNameAdapter(control, name)));
    }

    public static void addTabItemNames(final TabFolder tabFolder, final Map names) {
        accessibleOf(tabFolder).ifPresent(access -> access.addAccessibleListener(new TabItemNameAdapter(tabFolder, names)));
    }

    public static void addToolBarNames(final ToolBar toolBar, final Map names) {
        accessibleOf(toolBar).ifPresent(access -> access.addAccessibleListener(new ToolBarNameAdapter(toolBar, names)));
    }

    /**
     * The function maps a dialog button id to its control. Each result must be a Button or the
     * cast throws ClassCastException. A null result is skipped, so a dialog lacking one of the
     * buttons still gets the other named.
     */
    public static void addDialogButtonNames(final Function buttonIDsToControl) {

        // button id 0 is the OK button, 1 the Cancel button
        Button btnOK = (Button) buttonIDsToControl.apply(0);
        if (btnOK != null) {
            addAccessibleName(btnOK, "DIALOG_OK");
        }

        Button btnCancel = (Button) buttonIDsToControl.apply(1);
        if (btnCancel != null) {
            addAccessibleName(btnCancel, "DIALOG_CANCEL");
        }
    }

    /**
     * Matches the two ids, 0 and 1, that addDialogButtonNames looks up.
     */
    public static int getButtonCount() {
        return BUTTON_COUNT;
    }

}
