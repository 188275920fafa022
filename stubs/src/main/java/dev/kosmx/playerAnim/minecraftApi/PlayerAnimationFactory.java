// Stand-in for playerAnimator's PlayerAnimationFactory: makes a player's animation layer; ANIMATION_DATA_FACTORY holds the registered ones.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    final class FactoryHolder {
        public record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
        }

        private final List<Entry> factories = new ArrayList<>();

        /** Layers are created per player, on first access, from every factory registered so far (lower priority first). */
        public synchronized void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.removeIf(e -> e.id().equals(id));
            factories.add(new Entry(id, priority, factory));
            factories.sort((a, b) -> Integer.compare(a.priority(), b.priority()));
        }

        public synchronized List<Entry> entries() {
            return List.copyOf(factories);
        }
    }
}
