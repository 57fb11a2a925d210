package app.utils.connman;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

import app.explorer.tree.ConnectionRow;
import app.explorer.tree.FolderNode;
import app.explorer.tree.SharedConnectionNode;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * IconAwareLabelProvider provides an icon aware label provider. It returns the user
 * icon for entries that carry credentials.
 */
class IconAwareLabelProvider extends ColumnTextProvider {

    final ConnectionTreeView owner;

    IconAwareLabelProvider( final ConnectionTreeView owner, final Function<ConnectionRow, String> colTextProvider ) {
        super( owner, colTextProvider );
        this.owner = owner;
    }

    @Override
    public Image getImage( final Object element ) {
        // Shared connections show the user icon unless they use the default authentication
        // mechanism.
        if ( element instanceof SharedConnectionNode ) {
            final SharedConnectionNode node = (SharedConnectionNode)element;
            // check if using the default authentication mechanism.
            final AuthMechanism mechanism = AuthMechanism.fromAuthString( node.getDetails().getAuthString() );
            if ( !mechanism.isDefault() ) {
                // the connection uses credentials; show the user icon.
                return IconManager.getIcon( IconKey.UserAuth );
            }
        }
        else if ( element instanceof FolderNode ) {
            final FolderNode node = (FolderNode)element;
            // A folder without a connection is checked by the password stored under its folder id.
            if ( !node.hasConnection() ) {
                final EncryptedSecret password = ConnectionManager.INSTANCE.getPassword( node.getFolderId() );
                // A null or empty secret leaves the default image.
                if ( null != password && password.hasValue() ) {
                    // folder has a password; show the user icon.
                    return IconManager.getIcon( IconKey.UserAuth );
                }
            }
            else {
                final CompletableFuture configFuture = node.getConnectionFuture();
                // join is called only after isDone, so rendering never waits. While the lookup is
                // pending, the default image is shown.
                if ( configFuture.isDone() ) {
                    final ConnectionConfig connConfig = (ConnectionConfig)configFuture.join();
                    if ( connConfig.hasPassword() ) {
                        // connection in folder has a password; show the user icon.
                        return IconManager.getIcon( IconKey.UserAuth );
                    }
                }
            }

        }
        // Also the fallback for any element type not handled above.
        return super.getImage( element );
    }
}
