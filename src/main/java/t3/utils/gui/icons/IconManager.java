/*
 * Static entry points over one shared instance that delegate to the configured icon catalog. Until
 * setIconSet is called, each lookup builds a new LightIconRegistry, which is not stored.
 */
package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

public class IconManager {

	public static final IconManager instance = new IconManager();

	private IconCatalog iconSet;

	private IconManager() {
	}

	public void setIconSet(IconCatalog iconSet) {
		this.iconSet = iconSet;
	}

	public static Image getIcon(IconKey key) {
		// Passes true as the appSystemDark flag.
		return getIcon(key, true);
	}

	public static Image getIcon(IconKey key, boolean appSystemDark) {
		return instance.resolveIconSet().getImage(key, appSystemDark);
	}

	/** The same as getIcon(key), under the names some screens use. */
	public static Image getImage(IconKey key) {
		return getIcon(key);
	}

	public static Image get(IconKey key) {
		return getIcon(key);
	}

	public static Image getIconByName(String icon) {
		// Looks up by file name rather than key, also passing true.
		return instance.resolveIconSet().loadImage(icon, true);
	}

	public static String getIconPath(IconKey key) {
		return instance.resolveIconSet().getPath(key);
	}

	private IconCatalog resolveIconSet() {
		return iconSet != null ? iconSet : new LightIconRegistry();
	}
}
