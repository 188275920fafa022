// Stand-in for Photon's EntityEffect: an effect attached to an entity; started ones are kept in CACHE per entity (client side).
package com.lowdragmc.photon.client.fx;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityEffect extends FXEffect {
    public static final Map<Entity, List<EntityEffect>> CACHE = new HashMap<>();
    public final Entity entity;

    public EntityEffect(FX fx, Level level, Entity entity) {
        super(fx, level);
        this.entity = entity;
    }

    @Override
    protected void addToClient() { CACHE.computeIfAbsent(entity, e -> new ArrayList<>()).add(this); }

    @Override
    protected void removeFromClient() {
        List<EntityEffect> list = CACHE.get(entity);
        if (list != null && list.remove(this) && list.isEmpty()) CACHE.remove(entity);
    }
}
