/*
 * Opens a named class-path resource as a byte stream using Guava. A missing name fails when the
 * stream is opened, and toString returns the name for error messages.
 */
package t3.utils.ssl.providers;

import com.google.common.io.Resources;

import java.io.InputStream;

class ResourceStreamSource implements StreamSource {
    final String resourceName;

    ResourceStreamSource(String resourceName) {
        this.resourceName = resourceName;
    }


    @Override
    public InputStream openStream() throws Exception {
        return Resources.asByteSource(Resources.getResource(resourceName)).openStream();
    }

    @Override
    public String toString() {
        return resourceName;
    }
}
