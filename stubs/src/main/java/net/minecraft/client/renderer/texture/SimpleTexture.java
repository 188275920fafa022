// Stand-in for Minecraft's SimpleTexture: a texture loaded from one image resource.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;
    /** Host: width of the decoded image; 0 until loaded. */
    public int width;

    public SimpleTexture(ResourceLocation location) { this.location = location; }

    /** Host: the image location this texture reads. */
    public ResourceLocation location() { return location; }

    /** load: decodes the image; throws when it is missing or not an image. */
    @Override
    public void m_6704_(ResourceManager resourceManager) throws IOException {
        Resource resource = resourceManager.m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
        try (InputStream in = resource.m_215507_()) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) throw new IOException("Not an image: " + location);
            width = image.getWidth();
        }
    }

    @Override public String toString() { return "SimpleTexture[" + location + "]"; }
}
