// Stand-in for Minecraft's TextureManager: the live map of textures by location.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    /** getTexture: the registered texture, else a SimpleTexture of that location, loaded and registered. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        AbstractTexture texture = byPath.get(location);
        if (texture == null) {
            texture = new SimpleTexture(location);
            m_118495_(location, texture);
        }
        return texture;
    }

    /** register: loads the texture (a failed load leaves it unloaded) and stores it, closing the one it replaces. */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        try {
            texture.m_6704_(resourceManager);
        } catch (IOException e) {
            System.err.println("[client] texture " + location + " failed to load: " + e);
        }
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /** release: removes and closes the texture. */
    public void m_118513_(ResourceLocation location) {
        AbstractTexture old = byPath.remove(location);
        if (old != null) old.close();
    }
}
