// Stand-in for Forge's FakePlayer: a server player not backed by a real client (machines, automation).
package net.minecraftforge.common.util;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) { super(server, level, name, uuid); }
}
