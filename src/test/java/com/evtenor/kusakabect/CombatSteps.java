package com.evtenor.kusakabect;

import com.lowdragmc.photon.Photon;


import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;

/** Shared steps of the domain, defense and katana tests: each test places its players apart, at x >= 5000. */
final class CombatSteps {
    private CombatSteps() {
    }

    /** A player at (x, 64, 0) with CE 1000 at full Output, its slots 1.. bound to the given ability ids. */
    static ServerPlayer at(ServerPlayer p, double x, double... ids) {
        TestGame.HOST.run(() -> {
            p.m_6021_(x, 64, 0.5);
            TestGame.cf(p).CursedEnegry = 1000;
            TestGame.cf(p).Output = 100;
            for (int i = 0; i < ids.length; i++) TestGame.cf(p).setValue("AbilityNum" + (i + 1), ids[i]);
        });
        return p;
    }

    static ServerPlayer caster(double x, double... ids) {
        return at(TestGame.kusakabe(), x, ids);
    }

    static <T> T get(java.util.concurrent.Callable<T> read) {
        return TestGame.HOST.run(read);
    }

    static void tick(int n) {
        TestGame.HOST.tick(n);
    }

    static boolean hasEffect(LivingEntity e, String id) {
        return get(() -> e.m_21023_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id))));
    }

    static boolean fxOn(String id, Entity e) {
        return Photon.REQUESTS.stream().anyMatch(r -> r.fx().toString().equals(id) && r.entity() == e);
    }

    static ItemStack sword() {
        return new ItemStack(new SwordItem(3, new Item.Properties()));
    }
}
