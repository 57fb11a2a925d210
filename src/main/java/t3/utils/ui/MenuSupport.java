package t3.utils.ui;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ColorUtils;
import t3.utils.gui.colorscheme.ColorPreset;

/** Builds shared menu parts. */
public final class MenuSupport {

    private MenuSupport() {
    }

    /**
     * Adds a "Color" submenu: the preset colours (the current one checked), an item for no own
     * colour (the caller's label, picks null) and "Custom..." with the system colour chooser.
     */
    public static void addColorSubmenu(Menu parent, Consumer<Color> onPick, Supplier<Color> current,
            String noColorLabel) {
        MenuItem cascade = new MenuItem(parent, SWT.CASCADE);
        cascade.setText("&Color");
        Menu menu = new Menu(parent);
        cascade.setMenu(menu);
        Color now = current.get();
        // Colours are compared by RGB, since the current Color may be a different object from the
        // one a preset yields.
        RGB nowRgb = now == null ? null : now.getRGB();

        MenuItem none = new MenuItem(menu, SWT.CHECK);
        none.setText(noColorLabel);
        // The item is checked only when there is no current colour.
        none.setSelection(nowRgb == null);
        none.addListener(SWT.Selection, e -> onPick.accept(null));
        new MenuItem(menu, SWT.SEPARATOR);

        boolean presetChosen = false;
        for (ColorPreset preset : ColorPreset.values()) {
            // NONE is skipped here because the caller's labelled item above stands for it.
            if (preset == ColorPreset.NONE) {
                continue;
            }
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(preset.getDescription());
            item.setImage(preset.getIcon());
            // A null current colour matches no preset.
            boolean chosen = Objects.equals(nowRgb, preset.getRGB());
            // This remembers whether any preset matched, so Custom is checked only for a colour
            // that no preset has.
            presetChosen |= chosen;
            item.setSelection(chosen);
            item.addListener(SWT.Selection, e -> onPick.accept(ColorUtils.getColor(preset.getRGB())));
        }
        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem custom = new MenuItem(menu, SWT.CHECK);
        custom.setText("Custom...");
        custom.setSelection(nowRgb != null && !presetChosen);
        custom.addListener(SWT.Selection, e -> {
            ColorDialog dialog = new ColorDialog(parent.getShell());
            // The chooser opens on the current colour when there is one.
            if (nowRgb != null) {
                dialog.setRGB(nowRgb);
            }
            RGB picked = dialog.open();
            // Null means the chooser was cancelled; then onPick is not called and the colour stays
            // as it was.
            if (picked != null) {
                onPick.accept(ColorUtils.getColor(picked));
            }
        });
    }
}
