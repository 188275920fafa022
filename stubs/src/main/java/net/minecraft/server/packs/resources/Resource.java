// Stand-in for Minecraft's Resource: one found resource that can be opened for reading.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Resource {
    private final URL url;

    public Resource(URL url) { this.url = url; }

    /** open: a fresh stream over the resource's bytes. */
    public InputStream m_215507_() throws IOException { return url.openStream(); }

    @Override public String toString() { return url.toString(); }
}
