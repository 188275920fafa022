// Stand-in for Forge's EntityTravelToDimensionEvent: an entity is about to change dimension (cancelable).
package net.minecraftforge.event.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityTravelToDimensionEvent extends EntityEvent {
    public EntityTravelToDimensionEvent(Entity entity, ResourceKey<Level> dimension) { super(entity); }

    @Override public boolean isCancelable() { return true; }
}
