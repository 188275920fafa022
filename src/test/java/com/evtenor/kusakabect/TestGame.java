package com.evtenor.kusakabect;

import java.util.concurrent.atomic.AtomicInteger;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.Ability1OnKeyPressedProcedure;
import cursedfate.procedures.Ability2OnKeyPressedProcedure;
import cursedfate.procedures.Ability3OnKeyPressedProcedure;
import cursedfate.procedures.Ability4OnKeyPressedProcedure;
import cursedfate.procedures.Ability5OnKeyPressedProcedure;
import cursedfate.procedures.Ability6OnKeyPressedProcedure;
import cursedfate.procedures.Ability7OnKeyPressedProcedure;
import cursedfate.procedures.AbilityUseForCombatType2OnKeyPressedProcedure;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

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

    interface Key {
        void execute(LevelAccessor world, double x, double y, double z, Entity entity);
    }

    /** cursedfate's key procedures: index 0 is the combat-type-2 use key (slot in selectedslottoactivate), 1..7 the ability keys. */
    static final List<Key> KEYS = List.of(AbilityUseForCombatType2OnKeyPressedProcedure::execute, Ability1OnKeyPressedProcedure::execute,
            Ability2OnKeyPressedProcedure::execute, Ability3OnKeyPressedProcedure::execute, Ability4OnKeyPressedProcedure::execute,
            Ability5OnKeyPressedProcedure::execute, Ability6OnKeyPressedProcedure::execute, Ability7OnKeyPressedProcedure::execute);

    /** The player presses a key (see KEYS); the server runs cursedfate's key procedure. */
    static void press(ServerPlayer p, int key) {
        HOST.run(() -> KEYS.get(key).execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p));
    }

    /** An operator (permission 2) switches the sword-sheathing rule with vanilla's /gamerule. */
    static void swordSheathing(ServerPlayer operator, boolean on) {
        HOST.command(operator, 2, "/gamerule kusakabeSwordSheathing " + on);
    }

    static CursedfateModVariables.PlayerVariables cf(Entity entity) {
        return CursedfateModVariables.vars(entity);
    }
}
