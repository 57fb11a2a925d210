package app.utils;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Combo;

import app.resource.ConnectionModel;
import sharing.invitations.FolderResource;

/**
 * Something that offers a list of items the user can pick from, such as the target folders of a
 * saved query.
 */
public interface SelectablesProvider {

    /**
     * The items that can be selected.
     */
    List getSelectables();

    /**
     * @return The place chosen in a location combo whose entries are {@link #getSelectables()}
     * index by index, {@code null} when none is chosen
     */
    default ConnectionModel getSelectedLocation(Combo combo) {
        List places = getSelectables();
        // A missing or disposed combo counts as no selection. SWT reports -1 when nothing is
        // selected.
        int index = combo == null || combo.isDisposed() ? -1 : combo.getSelectionIndex();
        // An index outside the list gives null rather than throwing. The cast requires every
        // selectable to be a ConnectionModel.
        return index < 0 || index >= places.size() ? null : (ConnectionModel) places.get(index);
    }

    /**
     * Chooses in the location combo the place that holds the given resource: the shared folder it
     * is in, else the folder of the saved entry it holds; the first place when none matches.
     */
    default void selectLocation(Combo combo, FolderResource resource) {
        List places = getSelectables();
        // A resource that is a ConnectionModel with a shared folder is matched by that folder
        // alone.
        String sharedFolderId = resource instanceof ConnectionModel m ? m.getSharedFolderId() : null;
        String parentId = resource == null || resource.getDetails() == null ? null : resource.getDetails().getParentId();
        // The first place is the fallback when no place matches.
        int choice = 0;
        for (int i = 0; i < places.size(); i++) {
            ConnectionModel place = (ConnectionModel) places.get(i);
            // Without a shared folder, only places outside shared folders can match, by an object
            // id equal to the resource's parent id.
            boolean match = sharedFolderId != null
                    ? sharedFolderId.equals(place.getSharedFolderId())
                    : place.getSharedFolderId() == null && parentId != null && place.getObjectId() != null
                            && Objects.equals(parentId, place.getObjectId().toString());
            if (match) {
                choice = i;
                // The first matching place wins.
                break;
            }
        }
        combo.select(choice);
    }
}
