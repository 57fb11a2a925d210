/*
 * Icon catalog rooted at the light icon folder. After the base catalog registers its icons, it
 * maps each toggled-state key to the colored 16x16 variant of that image.
 */
package t3.utils.gui.icons;

/** Icon catalog that uses the "light" versions of the icons. */
public class LightIconRegistry extends IconCatalog
{
	@Override
	protected void registerIcons()
	{
		// Runs first so the entries put below come after any the base registers, and win for a
		// shared key.
		super.registerIcons();
		iconPaths.put(IconKey.CurrOpDocumentAttributeGToggled,	iconBasePath() + "16x16/Document-attribute-g-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeIToggled,	iconBasePath() + "16x16/Document-attribute-i-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeKToggled,	iconBasePath() + "16x16/Document-attribute-k-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeNToggled,	iconBasePath() + "16x16/Document-attribute-n-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeQToggled,	iconBasePath() + "16x16/Document-attribute-q-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeRToggled,	iconBasePath() + "16x16/Document-attribute-r-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeUToggled,	iconBasePath() + "16x16/Document-attribute-u-color.png");
		// Plain toggled keys follow the same rule: the "-color" file replaces the normal image
		// name.
		iconPaths.put(IconKey.DocumentToggled, iconBasePath() + "16x16/Document-color.png");
		iconPaths.put(IconKey.DocumentsToggled, iconBasePath() + "16x16/Documents-color.png");
		iconPaths.put(IconKey.IncludeMappingToggled, iconBasePath() + "16x16/Include-mapping-color.png");
		iconPaths.put(IconKey.LinkToggled, iconBasePath() + "16x16/Link-color.png");
		iconPaths.put(IconKey.RawShellModeToggled, iconBasePath() + "16x16/Raw-shell-color.png");
		iconPaths.put(IconKey.RetainTabsToggled, iconBasePath() + "16x16/Show-tabs-color.png");
	}

	@Override
	protected String iconBasePath()
	{
		// Relative with a trailing slash, so appending "16x16/Document-color.png" gives
		// "t3/utils/Icons8/light/16x16/Document-color.png".
		return "t3/utils/Icons8/light/";
	}
}
