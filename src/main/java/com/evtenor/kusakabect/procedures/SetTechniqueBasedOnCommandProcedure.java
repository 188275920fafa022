/*
 * Command handler that switches the entity named in the "name" argument to NewShadowStyle, sets
 * the texture override, syncs the variables, then tells Cursed Fate to set the technique and
 * refreshes the ability names.
 */
package com.evtenor.kusakabect.procedures;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;

public final class SetTechniqueBasedOnCommandProcedure {
    private SetTechniqueBasedOnCommandProcedure() {}

    public static void execute(CommandContext<CommandSourceStack> arguments) {
        Entity target;
        try {
            // If the argument does not resolve, the command does nothing and reports no error.
            target = EntityArgument.m_91452_(arguments, "name");
        } catch (CommandSyntaxException e) {
            return;
        }
        if (target == null || target.m_9236_().m_5776_()) return;
        target.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.NewTechnique = "NewShadowStyle";
            vars.CursedfateTechnique = "NewShadowStyle";
            vars.TextureOveride = true;
            vars.syncPlayerVariables(target);
        });
        // The variables are updated and synced before the Cursed Fate command runs.
        CursedFateBridge.run(target, "/cursedfate Addon SetTechnique @s NewShadowStyle");
        AbiltiesNamesProcedure.execute(target);
    }
}
