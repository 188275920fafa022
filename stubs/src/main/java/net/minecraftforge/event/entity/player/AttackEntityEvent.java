// Stand-in for Forge's AttackEntityEvent: a player is about to attack an entity (cancelable).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class AttackEntityEvent extends PlayerEvent {
    public AttackEntityEvent(Player player, Entity target) { super(player); }

    @Override public boolean isCancelable() { return true; }
}
