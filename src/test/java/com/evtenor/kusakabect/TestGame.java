package com.evtenor.kusakabect;

import java.util.concurrent.atomic.AtomicInteger;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import standin.Host;

/** The one game the tests share: the host loads the mod once per JVM; each test logs in its own players. */
final class TestGame {
    private static final AtomicInteger NEXT = new AtomicInteger();
    static final Host HOST = Host.start();

    private TestGame() {
    }

    static ServerPlayer player() {
        return HOST.login("Tester" + NEXT.incrementAndGet());
    }

    /** A player given the technique through the mod's own operator command. */
    static ServerPlayer kusakabe() {
        ServerPlayer player = player();
        HOST.command(player, 4, "/cursedfate SetTechnique NewShadowStyle " + player.m_6302_());
        return player;
    }

    static CursedfateModVariables.PlayerVariables cf(Entity entity) {
        return CursedfateModVariables.vars(entity);
    }
}
