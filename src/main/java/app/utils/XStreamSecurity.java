package app.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * Limits the types an XStream may create when reading XML to plain values, standard collections
 * and the application's own classes.
 */
public final class XStreamSecurity {

    private XStreamSecurity() {
    }

    public static void secure(XStream xStream) {
        // This must come first, because it denies every type and clears earlier permissions. The
        // lines below allow types back.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypeHierarchy(java.util.Collection.class);
        xStream.allowTypeHierarchy(java.util.Map.class);
        xStream.allowTypeHierarchy(java.util.Map.Entry.class);
        xStream.allowTypeHierarchy(Number.class);
        xStream.allowTypeHierarchy(Enum.class);
        xStream.allowTypeHierarchy(java.time.temporal.Temporal.class);
        xStream.allowTypes(new Class[]{String.class, Boolean.class, Character.class, java.util.Date.class,
                java.util.UUID.class, java.io.File.class, java.net.URI.class, java.net.URL.class, byte[].class});
        // "**" also matches subpackages. Reading any class outside these packages and the types
        // above fails.
        xStream.allowTypesByWildcard(new String[]{"app.**", "t3.**", "org.bson.**", "eldanex.**", "utils.**"});
    }
}
