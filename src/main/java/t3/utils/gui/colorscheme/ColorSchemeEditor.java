/*
 * Builds a toolbar and a two-column table that let the user choose a color option for each
 * colorable. The table is filled with one ColorRow per colorable, each taking its option from the
 * initial scheme. The rows list is the editor's working state: the toolbar actions, the cell menus
 * and applyScheme all change it in place and then refresh the viewer. getOptionMap reads the
 * current choices back out. setEnabled toggles both widgets and the enabled flag, which the label
 * providers read to grey out the table.
 */
package t3.utils.gui.colorscheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.OperatingSystem;
import app.utils.docsview.ContentViewer;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.WidgetFactory;

public class ColorSchemeEditor
{
	/**
	 * Used only by resetToDefault through getOption, so colorables this scheme lacks reset to
	 * NONE.
	 */
	private final ColorScheme defaultScheme;

	final Image pickerIcon = IconManager.getIcon( IconKey.ColorPicker );

	/**
	 * Filled once in createTable during construction and never replaced; every action edits its
	 * elements in place.
	 */
	private List rows;

	/**
	 * Read by the listeners in this package so they can refresh after changing rows.
	 */
	TableViewer viewer;

	/**
	 * Entries offered by the copy-colors menu. It stays null until setCopySources is called, so
	 * that call must come before the menu is opened.
	 */
	List copySources;

	private ToolBar toolBar;

	/**
	 * Starts false, so rows are drawn with the disabled icon and grey text until setEnabled(true)
	 * is called.
	 */
	boolean enabled;

	Color disabledForeground = ColorUtils.getColor( new RGB( 94, 93, 94 ) );

	Image disabledIcon = IconManager.getIcon( IconKey.ColorDisabled );

	public ColorSchemeEditor( Composite parent, List colorables, ColorScheme defaultScheme, ColorScheme initialScheme, boolean showCopyFrom )
	{
		this.defaultScheme = defaultScheme;

		init( parent, colorables, initialScheme, showCopyFrom );
	}

	private void init( Composite parent, List colorables, ColorScheme initialScheme, boolean showCopyFrom )
	{
		// Creation order sets the order of the children in the parent, so the toolbar comes before
		// the table.
		createToolBar( parent, showCopyFrom );
		createTable( parent, colorables, initialScheme );
	}

	private void createToolBar( Composite parent, boolean showCopyFrom )
	{
		Composite toolBarParent = new Composite( parent, SWT.NONE );
		toolBarParent.setLayout( LayoutFactory.create().build() );
		toolBarParent.setLayoutData( GridDataBuilder.create().grab( true, false ).build() );

		toolBar = WidgetFactory.TOOL_BAR.create( toolBarParent );

		// Maps each tool item to its icon key so the Linux paint listener can restore the normal
		// icon.
		Map itemColors = new HashMap<>();

		// Set all to none
		ToolItem setAllToNoneToolItem = new ToolItem( toolBar, SWT.PUSH );
		setAllToNoneToolItem.setText( "Set all to none" );
		setAllToNoneToolItem.setImage( IconManager.getIcon(IconKey.ColorSetToNone ));
		setAllToNoneToolItem.addSelectionListener( new SetAllNoneListener( this ) );
		itemColors.put( setAllToNoneToolItem, IconKey.ColorSetToNone );

		// Reset to default
		ToolItem resetToDefaultToolItem = new ToolItem( toolBar, SWT.PUSH );
		resetToDefaultToolItem.setText( "Reset to default" );
		resetToDefaultToolItem.setImage( IconManager.getIcon(IconKey.ColorResetToDefault) );
		resetToDefaultToolItem.addSelectionListener( new ResetToDefaultListener( this ) );
		itemColors.put( resetToDefaultToolItem, IconKey.ColorResetToDefault );

		if (showCopyFrom)
		{
			// Copy colors from
			ToolItem copyFromToolItem = new ToolItem( toolBar, SWT.DROP_DOWN );
			copyFromToolItem.setImage( IconManager.getIcon(IconKey.ColorSameColorsAs) );
			copyFromToolItem.setText( "Copy colors from" );
			copyFromToolItem.addSelectionListener( new CopyColorsMenuListener( this, toolBarParent ) );
			itemColors.put( copyFromToolItem, IconKey.ColorSameColorsAs );
		}

		/*
		 * On Linux
		 * --------
		 * Replace the icon of disabled tool items with a disabled version
		 */
		if (OperatingSystem.isLinux())
		{
			toolBar.addPaintListener( new ToolBarPaintListener( this, itemColors ) );
		}
	}

	final void applyScheme( ColorScheme sourceScheme )
	{
		// Looks up each row's colorable in the source scheme without checking its enabled switch;
		// rows the source lacks become NONE.
		for ( ColorRow row : (List<ColorRow>) rows)
		{
			row.setOption(
					sourceScheme.getOption( row.getColorable()
					) );
		}

		// Rows are changed in place, so the refresh is what makes the table show the new options.
		viewer.refresh();
	}

	final void resetAllToNone()
	{
		for ( ColorRow row : (List<ColorRow>) rows)
		{
			row.setOption( ColorPreset.NONE);
		}

		viewer.refresh();
	}

	public void resetToDefault()
	{
		for ( ColorRow row : (List<ColorRow>) rows)
		{
			row.setOption(
					defaultScheme.getOption( row.getColorable()
					)
					);
		}

		viewer.refresh();
	}

	private void createTable( Composite parent, List colorables, ColorScheme initialScheme )
	{
		Composite tableParent = new Composite( parent, SWT.NONE );
		tableParent.setLayoutData( GridDataBuilder.create().grab( true, true ).build() );

		Table table = WidgetFactory.TABLE.create( tableParent );

		TableColumn typeUiColumn = new TableColumn( table, SWT.NONE );
		typeUiColumn.setText( "Data Type" );
		typeUiColumn.setResizable( false );

		TableColumn colorUiColumn = new TableColumn( table, SWT.NONE );
		colorUiColumn.setText( "Color" );

		TableColumnLayout layout = new TableColumnLayout();
		// Equal weights split the table width evenly between the two columns.
		layout.setColumnData( typeUiColumn, new ColumnWeightData( 1 ) );
		layout.setColumnData( colorUiColumn, new ColumnWeightData( 1 ) );
		colorUiColumn.setResizable( false );

		tableParent.setLayout( layout );

		viewer = new ContentViewer( table );

		// Column 1: colorable description
		TableViewerColumn typeInfoViewerColumn = new TableViewerColumn( viewer, typeUiColumn );
		typeInfoViewerColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new TypeLabelProvider( this ) ) );

		// Column 2: color with menu editing support
		TableViewerColumn colorViewerColumn = new TableViewerColumn( viewer, colorUiColumn );
		colorViewerColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new ColorLabelProvider( this ) ) );
		colorViewerColumn.setEditingSupport( new ColorEditingSupport( this, viewer, tableParent ));

		// Content provider
		viewer.setContentProvider( (IStructuredContentProvider) inputElement -> (Object[]) inputElement);

		// Setting input from initial scheme
		rows = new ArrayList<>();
		for (Object p : colorables)
		{
			Colorable colorable = (Colorable)p;
			// Uses getOption, so the initial scheme's enabled switch does not affect which options
			// load.
			ColorOption colorOption = initialScheme.getOption( colorable );
			rows.add( new ColorRow( colorable, colorOption ) );
		}
		// The viewer gets an array copy of the list, but both hold the same ColorRow objects.
		// Edits to a row therefore show after a refresh, while adding to rows later would not add
		// table rows.
		viewer.setInput( rows.toArray() );
	}

	public void setCopySources( List copySources )
	{
		this.copySources = copySources;
	}

	public Map getOptionMap()
	{
		// Returns a new HashMap keyed by colorable, so its iteration order need not match the
		// table.
		Map map = new HashMap<>();

		for ( ColorRow row : (List<ColorRow>) rows)
		{
			map.put( row.getColorable(), row.getOption() );
		}

		return map;
	}

	public void setEnabled( boolean selection )
	{
		this.enabled = selection;

		toolBar.setEnabled( selection );
		viewer.getTable().setEnabled( selection );

		// The refresh makes the label providers re-read enabled and redraw icons and colors.
		viewer.refresh();
	}
}
