/*
 * Contract each per-type content editor meets for the edit dialog: build a bookmark from its
 * widgets and name its resource type.
 */
package t3.utils.bookmarks.editor;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.bookmarks.Bookmark;
import app.resource.ResourceType;
import app.utils.gui.ValidatedText;

public interface BookmarkEditor {

    Bookmark createBookmark() throws Exception;

    /**
     * Prefers the field's optional text; when that is absent, empty or whitespace-only, it returns
     * the raw text instead.
     */
    default String getFieldText(ValidatedText field) {
        String text = field.getOptionalText().orElse("");
        if (StringUtils.isBlank(text)) {
            text = field.getRawText();
        }

        return text;
    }

    ResourceType getBookmarkType();
}
