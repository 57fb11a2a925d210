/*
 * Replaces in-place cell editing with a pop-up menu for a color cell. The menu has one check item
 * per preset, then a separator, then a Custom item. The item matching the row's current option is
 * shown checked. The Custom item's listener opens a color dialog for that row.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.widgets.MenuEditingSupport;

class ColorEditingSupport extends MenuEditingSupport
{
	/**
	 * Its shell owns the pop-up menu and, through CustomColorListener, the color dialog.
	 */
	final Composite parent;
	final ColorSchemeEditor editor;

	ColorEditingSupport( ColorSchemeEditor editor, ColumnViewer viewer, Composite parent )
	{
		super( viewer );
		this.editor = editor;
		this.parent = parent;
	}

	@Override
	protected void showMenu( Object element )
	{
		// Elements that are not rows get no menu.
		if (element instanceof ColorRow)
		{
			ColorRow row = (ColorRow)element;

			Menu menu = new Menu( parent.getShell(), SWT.POP_UP );

			// Presets
			for (ColorPreset preset : ColorPreset.values())
			{
				MenuItem menuItem = new MenuItem( menu, SWT.CHECK );
				menuItem.setImage( preset.getIcon() );
				menuItem.setText( preset.getDescription() );
				// Only the preset equal to the row's option is checked; a custom option matches no
				// preset, so then only Custom is checked.
				menuItem.setSelection( row.getOption().equals( preset ) );
				menuItem.addSelectionListener( new RefreshingActionListener( this, element, preset ) );
			}

			// Separator
			new MenuItem( menu, SWT.SEPARATOR );

			// Custom
			MenuItem menuItem = new MenuItem( menu, SWT.CHECK );
			menuItem.setImage( editor.pickerIcon );
			menuItem.setText( "Custom" );
			menuItem.setSelection( !row.getOption().isPreset() );
			menuItem.addSelectionListener( new CustomColorListener( this, element ) );

			menu.setVisible( true );
		}
	}

}
