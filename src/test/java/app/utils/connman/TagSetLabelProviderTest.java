package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mongodb.Tag;
import com.mongodb.TagSet;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The read-preference tag list shows each tag set as its name/value pairs. */
class TagSetLabelProviderTest {

    @Test
    void labelsTagSetsAndRejectsOtherEntries() {
        final TagSetLabelProvider provider = new TagSetLabelProvider(null);
        assertEquals("{dc : east, rack : 1}",
                provider.getText(new TagSet(List.of(new Tag("dc", "east"), new Tag("rack", "1")))));
        assertEquals("{}", provider.getText(new TagSet()));
        assertEquals("<invalid entry>", provider.getText("dc=east"));
    }
}
