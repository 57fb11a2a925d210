package t3.utils.ar.tabs;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;

import t3.utils.swt.StyleRangeUtils;
import t3.utils.swt.UiThread;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import app.utils.gui.TooltipPopup;

/**
 * A tab item that supports styled text and tooltips
 */
public class StyledTabItem extends CTabItem {

    /**
     * Just cast a CTabItem into a StyledTabItem
     *
     * @param tabItem - the tab item to cast as a StyledTabItem
     * @return a casted StyledTabItem
     */
    public static StyledTabItem fromTabItem(CTabItem tabItem) {
        // A non-null item that is not a StyledTabItem throws ClassCastException; null passes
        // through.
        return (tabItem != null) ? (StyledTabItem) tabItem : null;
    }

    // ----------------------------------------------------------------

    /**
     * Styled ranges - empty by default
     */
    private StyleRange[] styleRanges = new StyleRange[0];

    /**
     * The custom tooltip instance
     */
    private final TooltipPopup tooltipPopup;

    /**
     * Constructor - create a new CTabItem
     *
     * @param parent - the parent CTabFolder
     * @param style - SWT style bits
     * @param index - the position of the tab
     */
    public StyledTabItem(CTabFolder parent, int style, int index) {
        super(parent, style, index);

        // Each tab owns its own tooltip popup on the parent folder, and disposes it in dispose.
        tooltipPopup = new TooltipPopup( parent );

    }

    /**
     * Get the tab text as a StyledString
     *
     * @return a newly created StyleString
     */
    public StyledString getStyledText() {

        //create a styled string for this tab
        StyledString tabTextStyled = new StyledString( super.getText() );

        //place style ranges into StyledString
        StyleRangeUtils.applyStyleRanges(tabTextStyled, styleRanges);
        // Each call builds a new StyledString, so changing it does not change this tab until it is
        // passed to setStyledText.
        return tabTextStyled;
    }

    /**
     * Set the text and styles of this tab from a StyledString
     *
     * @param tabTextStyled - The StyledString to map to this tab
     */
    public void setStyledText(StyledString tabTextStyled) {
        // The ranges are set before the text, and the parent is redrawn because the styling is
        // painted by the folder.
        setStyleRanges( tabTextStyled.getStyleRanges() );
        super.setText( tabTextStyled.getString() );
        getParent().redraw();
    }

    /**
     * Add styles to all ranges of text
     *
     * @param styleRanges - array of styles
     */
    public void setStyleRanges(StyleRange[] styleRanges) {
        // The array is stored as given, not copied; the getter returns a copy.
        this.styleRanges = styleRanges;
    }

    /**
     * Get all styles
     *
     * @return - array of styles
     */
    public StyleRange[] getStyleRanges() {
        return StyleRangeUtils.copyStyleRanges(styleRanges);
    }

    /**
     * Get styled contents of a tab's tooltip object
     *
     * @return the tooltip StyledString
     */
    public StyledString getStyledToolTip() {
        // Styled tooltip text wins over plain tooltip text; null when neither is set.
        if(tooltipPopup.hasStyledText()) {
            return tooltipPopup.getStyledText();
        }
        else if(super.getToolTipText() != null) {
            return new StyledString( super.getToolTipText() );
        }
        return null;
    }

    /**
     * Set a styled tooltip
     *
     * @param tooltip - a styled string to set as the tooltip text
     */
    public void setStyledToolTip(StyledString tooltip) {
        // The popup is placed from this tab's current bounds each time it is shown, so it follows
        // the tab when the tab moves.
        tooltipPopup.setBoundsSupplier(this::getBounds);
        tooltipPopup.setContent(tooltip, this);
        tooltipPopup.setFont(FontFactory.getFont(ThemeFont.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
    }

    /**
     * Set this tab to be the current top tab and grab focus
     */
    public void activate() {
        getParent().setSelection(this);
        UiThread.activateShell(getControl().getShell());
    }

    @Override
    public void dispose() {
        // The tab is disposed before its tooltip popup.
        super.dispose();
        tooltipPopup.dispose();
    }
}
