/*
 * Renders a TagSet as one line of braces holding its tags, each shown as name : value and
 * separated by commas.
 */
package app.utils.connman;

import com.mongodb.Tag;
import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

class TagSetLabelProvider extends LabelProvider {
    final ConnectionSettingsPanel owner;

    TagSetLabelProvider( ConnectionSettingsPanel owner ) {
        super();
        this.owner = owner;
    }

    @Override
    public String getText( final Object element ) {
        if ( !( element instanceof TagSet ) ) {
            // A non-null element of the wrong type is logged with its class, while a null element
            // gets the same placeholder without logging.
            if ( null != element ) {
                Logger.error( "Expected TagSet but received {0}", element.getClass() );
            }
            return "<invalid entry>";
        }

        final List<Tag> values = new ArrayList<>();
        ( (TagSet)element ).iterator().forEachRemaining( values::add );
        // For example, tags dc=east and rack=1 render as {dc : east, rack : 1}, and an empty set
        // renders as {}.
        return values.stream().map( t -> t.getName() + " : " + t.getValue() )
                .collect( Collectors.joining( ", ", "{", "}" ) );
    }
}
