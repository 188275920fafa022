// Stand-in for Forge's NetworkRegistry: creates named, versioned channels.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        // The integrated client and server run the same channel version; the channel is usable only if both sides accept it.
        return new SimpleChannel(name, version, clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version));
    }
}
