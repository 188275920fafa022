// Stand-in for cursedfate's "/cursedfate Addon ..." commands used by technique add-ons.
package cursedfate.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import cursedfate.CursedfateAbilities;
import cursedfate.init.CursedfateModDamageTypes;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cursedfate")
public class CursedfateAddonCommand {
	/** Persistent-data counter of InnateMenuControl runs on the target. */
	public static final String INNATE_MENU_CONTROL_COUNT = "CursedfateInnateMenuControl";

	@FunctionalInterface
	interface VarsAction {
		void apply(CommandContext<CommandSourceStack> ctx, Entity target, PlayerVariables vars) throws CommandSyntaxException;
	}

	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		LiteralArgumentBuilder<CommandSourceStack> addon = Commands.m_82127_("Addon");
		addon.then(Commands.m_82127_("SetTechnique").then(targets().then(Commands.m_82129_("name", StringArgumentType.word())
				.executes(ctx -> onVars(ctx, (c, t, v) -> v.Technique = StringArgumentType.getString(c, "name"))))));
		for (int n = 1; n <= 6; n++) {
			int slot = n;
			addon.then(Commands.m_82127_("SetAbility" + slot).then(targets().then(Commands.m_82129_("flag", IntegerArgumentType.integer())
					.then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(ctx -> onVars(ctx, (c, t, v) -> {
						v.setValue("InnateAbilityName" + slot, StringArgumentType.getString(c, "name"));
						v.setValue("InnateAbilityFlag" + slot, IntegerArgumentType.getInteger(c, "flag"));
					}))))));
		}
		addon.then(Commands.m_82127_("InnateMenuControl").then(targets().executes(ctx -> {
			Entity target = EntityArgument.m_91452_(ctx, "targets");
			target.getPersistentData().m_128405_(INNATE_MENU_CONTROL_COUNT, target.getPersistentData().m_128451_(INNATE_MENU_CONTROL_COUNT) + 1);
			return 1;
		})));
		addon.then(Commands.m_82127_("DealDamageInnate").then(targets().then(Commands.m_82129_("attacker", StringArgumentType.word())
				.then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg()).executes(CursedfateAddonCommand::dealDamageInnate)))));
		addon.then(Commands.m_82127_("AddCursedEnergy").then(targets().then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
				.executes(ctx -> onVars(ctx, (c, t, v) -> {
					double next = Math.max(0, v.CursedEnegry + DoubleArgumentType.getDouble(c, "amount"));
					v.CursedEnegry = v.CursedEnegryMax > 0 ? Math.min(v.CursedEnegryMax, next) : next;
				})))));
		addon.then(Commands.m_82127_("SetCooldown").then(Commands.m_82129_("seconds", DoubleArgumentType.doubleArg()).executes(ctx -> {
			Entity self = ctx.getSource().m_81373_();
			PlayerVariables v = CursedfateModVariables.vars(self);
			if (v == null)
				return 0;
			CursedfateAbilities.setCooldownSeconds(v, (int) v.AbilityNumHeld, DoubleArgumentType.getDouble(ctx, "seconds"));
			v.syncPlayerVariables(self);
			return 1;
		})));
		event.getDispatcher().register(Commands.m_82127_("cursedfate").requires(s -> s.m_6761_(2)).then(addon));
	}

	private static ArgumentBuilder<CommandSourceStack, ?> targets() {
		return Commands.m_82129_("targets", EntityArgument.m_91449_());
	}

	private static int onVars(CommandContext<CommandSourceStack> ctx, VarsAction action) throws CommandSyntaxException {
		Entity target = EntityArgument.m_91452_(ctx, "targets");
		PlayerVariables v = CursedfateModVariables.vars(target);
		if (v == null)
			return 0;
		action.apply(ctx, target, v);
		v.syncPlayerVariables(target);
		return 1;
	}

	/** Hurts the target with cursedfate:innate damage attributed to the named player (or entity UUID). */
	private static int dealDamageInnate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		if (!(EntityArgument.m_91452_(ctx, "targets") instanceof LivingEntity target))
			return 0;
		Entity attacker = findByName(target, StringArgumentType.getString(ctx, "attacker"));
		float amount = (float) DoubleArgumentType.getDouble(ctx, "amount");
		return target.m_6469_(new DamageSource(CursedfateModDamageTypes.INNATE, attacker, attacker), amount) ? 1 : 0;
	}

	private static Entity findByName(Entity near, String name) {
		MinecraftServer server = near.m_20194_();
		Entity found = server == null ? null : server.m_6846_().m_11255_(name);
		if (found == null && near.m_9236_() instanceof ServerLevel level) {
			try {
				found = level.m_8791_(UUID.fromString(name));
			} catch (IllegalArgumentException ignored) {
			}
		}
		return found;
	}
}
