// Stand-in for Minecraft's client resource manager: assets/<namespace>/<path> read from the class path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class ClassPathResourceManager implements ResourceManager {
    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ClassPathResourceManager.class.getClassLoader();
        // Reads only the class path, not resource packs as Minecraft does.
        URL url = loader.getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
