/*
 * Persists docs table view states in the "docsview.settings" store, keyed by the query type and
 * the document container the view shows. The base store asks keyFor for a string key and rebuilds
 * stored text into a state through createViewState.
 */
package app.utils.docsview;

import java.util.Optional;

import t3.utils.docsview.tableview.ViewStateOwner;
import app.utils.document.DocumentContainer;

public class DocsViewSettings extends PropertyStore<DocsTableViewState, ViewStateOwner> {

    DocsViewSettings( ) {
        super( "docsview.settings" );
    }

    @Override
    protected Optional keyFor( QueryType type, ViewStateOwner viewStateOwner ) {
        // Only DocumentContainer sources produce a key (their storage token); any other source yields empty.
        Object source = viewStateOwner.getSource( );
        if (source instanceof DocumentContainer) {
            Optional key = ((DocumentContainer)source).getStorageToken( );
            if (key.isPresent( )) {
                // For AGGREGATION with token T and field path string P the key is
                // "AGGREGATION:T:P", and without a path it is "AGGREGATION:T"; DEFAULT adds no
                // prefix, which gives "T:P".
                if (viewStateOwner.getFieldPath( ).isPresent( )) {
                    return Optional.of( type.getPrefix( ) + (String)key.get( ) + ":" + viewStateOwner.getFieldPathString( ) );
                }
                return Optional.of( type.getPrefix( ) + (String)key.get( ) );
            }
            // An absent token is passed back unchanged, so no key is produced for this view.
            return key;
        }
        return Optional.empty( );
    }

    @Override
    protected DocsTableViewState createViewState(final String source ) {
        return DocsTableViewState.parse( source );
    }

}
