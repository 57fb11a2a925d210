package t3.utils.export.connection2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The connection panel hands its links and its arrow menu to the listener: connect while
 * disconnected, disconnect from the connected row.
 */
class ConnectionPanelTest
{
    private final Shell shell = new Shell( Display.getDefault() );
    private final List<String> calls = new ArrayList<>();

    @AfterEach
    void close()
    {
        shell.dispose();
    }

    private static void links( Control control, List<Link> found )
    {
        if ( control instanceof Link )
            found.add( (Link) control );
        if ( control instanceof Composite )
            for ( Control child : ( (Composite) control ).getChildren() )
                links( child, found );
    }

    @Test
    void linksAndMenuReachTheListener()
    {
        shell.setLayout( new GridLayout() );
        ConnectionPanel panel = new ConnectionPanel( shell, new ConnectionListener()
        {
            @Override
            public void onConnect()
            {
                calls.add( "connect" );
            }

            @Override
            public void onDisconnect()
            {
                calls.add( "disconnect" );
            }
        } );
        List<Link> found = new ArrayList<>();
        links( panel, found );

        found.get( 0 ).notifyListeners( SWT.Selection, null );
        found.get( 1 ).notifyListeners( SWT.Selection, null );
        assertEquals( List.of( "connect", "disconnect" ), calls );

        // Disconnected, the arrow menu offers only the connect item, and it reaches the listener.
        panel.toggleButton.notifyListeners( SWT.Selection, null );
        // The panel attaches its menu to its parent.
        Menu menu = shell.getMenu();
        assertEquals( 1, menu.getItemCount() );
        assertEquals( "Connect to SQL Server", menu.getItem( 0 ).getText() );
        menu.getItem( 0 ).notifyListeners( SWT.Selection, null );
        assertEquals( "connect", calls.get( 2 ) );
    }
}
