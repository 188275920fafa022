// Stand-in for playerAnimator's PlayerAnimationAccess: per-player animation layers, ticked every client tick.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    static {
        // Layers are ticked from the host's client-tick list, not from each player's own tick as
        // in playerAnimator.
        Minecraft.TICKERS.add(PlayerAnimationAccess::tickAll);
    }

    private PlayerAnimationAccess() {
    }

    public static synchronized PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        // Kept in a weak map and built on first access; playerAnimator stores it on the player
        // itself.
        return DATA.computeIfAbsent(player, PlayerAssociatedAnimationData::new);
    }

    /** One client tick for every player's layers. */
    public static void tickAll() {
        List<PlayerAssociatedAnimationData> all;
        synchronized (PlayerAnimationAccess.class) {
            all = new ArrayList<>(DATA.values());
        }
        for (PlayerAssociatedAnimationData data : all) data.tick();
    }

    public static final class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> layers = new LinkedHashMap<>();

        PlayerAssociatedAnimationData(AbstractClientPlayer player) {
            for (PlayerAnimationFactory.FactoryHolder.Entry e : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.entries()) {
                IAnimation layer = e.factory().invoke(player);
                if (layer != null) layers.put(e.id(), layer);
            }
        }

        /** The layer registered under id, or null. */
        public IAnimation get(ResourceLocation id) {
            return layers.get(id);
        }

        void tick() {
            for (IAnimation layer : List.copyOf(layers.values())) layer.tick();
        }
    }
}
