/*
 * Registers the operator command "cursedfate SetTechnique NewShadowStyle <name>", which passes its
 * parsed context to SetTechniqueBasedOnCommandProcedure. Sources must pass the m_6761_(2) check
 * first.
 */
package com.evtenor.kusakabect.command;

import com.evtenor.kusakabect.procedures.SetTechniqueBasedOnCommandProcedure;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kusakabe_ct")
public final class SetTechniqueCommand {
	private SetTechniqueCommand() {
	}

	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.m_82127_("cursedfate").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("SetTechnique").then(Commands.m_82127_("NewShadowStyle")
						.then(Commands.m_82129_("name", EntityArgument.m_91449_())
								.executes(arguments -> {
		SetTechniqueBasedOnCommandProcedure.execute(arguments);
									return 0;
								})))));
	}
}
