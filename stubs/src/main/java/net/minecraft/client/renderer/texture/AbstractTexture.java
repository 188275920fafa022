// Stand-in for Minecraft's AbstractTexture: a loadable, closable GPU texture.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture {
    /** Host: true once the texture was released. */
    public boolean closed;

    /** load: reads the texture's image. */
    public abstract void m_6704_(ResourceManager resourceManager) throws IOException;

    public void close() { closed = true; }
}
