// Stand-in for Minecraft's ResourceManager: looks up resources by location.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getResource: empty when no pack has it. */
    Optional<Resource> m_213713_(ResourceLocation location);
}
