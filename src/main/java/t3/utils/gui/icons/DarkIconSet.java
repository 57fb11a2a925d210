/*
 * Dark icon catalog that roots every path at its own base folder and adds file paths for the
 * toggled state of document-attribute, document, mapping, link, shell and tab icons.
 */
package t3.utils.gui.icons;

public class DarkIconSet extends IconCatalog {

	@Override
	protected String iconBasePath() {
		return "t3/utils/Icons8/dark/";
	}

	@Override
	protected void registerIcons() {
		// The base registrations run first, so these puts come after any the parent makes for the
		// same keys.
		super.registerIcons();

		iconPaths.put(IconKey.CurrOpDocumentAttributeGToggled, iconBasePath() + "16x16/Document-attribute-g-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeIToggled, iconBasePath() + "16x16/Document-attribute-i-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeKToggled, iconBasePath() + "16x16/Document-attribute-k-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeNToggled, iconBasePath() + "16x16/Document-attribute-n-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeQToggled, iconBasePath() + "16x16/Document-attribute-q-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeRToggled, iconBasePath() + "16x16/Document-attribute-r-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeUToggled, iconBasePath() + "16x16/Document-attribute-u-toggled-color.png");

		iconPaths.put(IconKey.DocumentToggled, iconBasePath() + "16x16/Document-toggled-color.png");
		iconPaths.put(IconKey.DocumentsToggled, iconBasePath() + "16x16/Documents-toggled-color.png");

		iconPaths.put(IconKey.IncludeMappingToggled, iconBasePath() + "16x16/Include-mapping-toggled-color.png");
		iconPaths.put(IconKey.LinkToggled, iconBasePath() + "16x16/Link-toggled-color.png");
		iconPaths.put(IconKey.RawShellModeToggled, iconBasePath() + "16x16/Raw-shell-toggled-color.png");
		iconPaths.put(IconKey.RetainTabsToggled, iconBasePath() + "16x16/Show-tabs-toggled-color.png");
	}
}
