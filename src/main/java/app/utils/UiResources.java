package app.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

/**
 * Sets up the resources that every window shares: the application icons, which dialogs show by
 * default.
 */
public final class UiResources {

    private UiResources() {
    }

    /**
     * Only windows opened after this call get the icons.
     */
    public static void initialize() {
        List<Image> icons = new ArrayList<>();
        AppInfo.collectIcons(icons);
        // When no icons were collected, the default images are left as they were.
        if (!icons.isEmpty()) {
            Window.setDefaultImages(icons.toArray(new Image[0]));
        }
    }
}
