/*
 * Shows a pop-up menu offering the two migration tools when a toolbar item is clicked, giving each
 * entry its own listener that receives this object for access to the item and toolbar. The menu
 * position is computed in toolbar coordinates and converted to display coordinates. On Mac, when
 * the item lies near the shell's right edge, the menu is pulled left from the toolbar's right side
 * instead of sitting under the item.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import app.utils.StudioTool;
import app.utils.OperatingSystem;
import t3.utils.swt.UiThread;
import app.utils.gui.ContextMenuItem;

class SqlMigrationSelectionListener extends SelectionAdapter {
	
	final ToolItem item;
	final ToolBar bar;
	
	
	
	SqlMigrationSelectionListener( ToolItem item, ToolBar bar ) {
		this.item = item;
		this.bar = bar;
	}
	
	
	@Override
	public void widgetSelected( SelectionEvent ev ) {
		// A disabled item must not open the menu, so the selection is ignored.
		if ( item.getEnabled() == false )
			return;

		Menu menu = new Menu( AppWindow.getShell() , SWT.POP_UP );
		MenuItem menuitem0 = new ContextMenuItem( menu, SWT.PUSH );
		menuitem0.setText( StudioTool.SQLTOMONGO.getName() );
		menuitem0.setToolTipText( StudioTool.SQLTOMONGO.getToolTipText() );
		menuitem0.addSelectionListener( new MigrationToolbarListener( this ) );

		MenuItem menuitem1 = new ContextMenuItem( menu, SWT.PUSH );
		menuitem1.setText( StudioTool.MONGOTOSQL.getName() );
		menuitem1.setToolTipText( StudioTool.MONGOTOSQL.getToolTipText() );
		menuitem1.addSelectionListener( new MigrateToSqlListener( this ) );
		
		
		
		
		// On Mac, when the item sits near the shell's right edge, align the menu with the toolbar's right side
		if ( OperatingSystem.isMac() && ( (item.getBounds().x + item.getBounds().width + UiThread.scale( 25 ) ) > AppWindow.getShell().getBounds().width ) ) {

			GC gc = new GC( bar );
			Point stringExtent = gc.stringExtent( StudioTool.SQLTOMONGO.getName() );
			int width = stringExtent.x;
			
			Rectangle bounds = bar.getBounds();
			// The left edge is the toolbar's right edge minus the first entry's label width and 40
			// pixels, e.g. bar x 0, width 800, label 120 gives 640; the y of bar height places the
			// menu just below the toolbar.
			int a = bounds.x + bounds.width - width - 40 ;
			int b = bounds.height;
			Point location = new Point( a,b );
			
			gc.dispose();
			
			
			Point point = bar.toDisplay( location );
			menu.setLocation( point.x, point.y );
			menu.setVisible( true );
		} else {
		
			Rectangle bounds = item.getBounds();
			// Default placement: under the item's left edge, lowered by the platform offset.
			Point location = new Point( bounds.x, bounds.height + GlobalToolBar.PLATFORM_OFFSET );
			Point point = bar.toDisplay( location );
			menu.setLocation( point.x, point.y );
			menu.setVisible( true );
		}
		
		
	}

	
	
	
}
