package com.evtenor.kusakabect;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** The client: a fresh player made the client's own, then the client's previous player put back. */
final class ClientGame {
    static final SwordItem SWORD = new SwordItem(6, new Item.Properties());
    static final ResourceLocation OUR_LAYER = new ResourceLocation("kusakabe_ct", "player_animation");
    static final ResourceLocation CF_LAYER = new ResourceLocation("cursedfate", "player_animation");
    static final Minecraft MC = TestGame.HOST.client;
    private static LocalPlayer savedPlayer;
    private static ClientLevel savedLevel;
    private static int next;

    private ClientGame() {
    }

    /** Logs in a player standing apart with a sword and plenty of CE, joins the client as it, and gives it the technique if asked. */
    static ServerPlayer join(boolean kusakabe) {
        ServerPlayer p = TestGame.player();
        TestGame.HOST.run(() -> {
            p.m_6021_(9000 + 200 * ++next, 64, 0);
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SWORD));
            PlayerVariables v = TestGame.cf(p);
            v.CursedEnegry = v.CursedEnegryMax = 5000;
            v.Output = 100;
            savedPlayer = MC.f_91074_;
            savedLevel = MC.f_91073_;
            MC.connect(p, (net.minecraft.server.level.ServerLevel) p.m_9236_());
        });
        if (kusakabe) TestGame.HOST.command(p, 4, "/cursedfate SetTechnique NewShadowStyle " + p.m_6302_());
        TestGame.HOST.tick(1);
        return p;
    }

    static void leave() {
        TestGame.HOST.run(() -> {
            MC.f_91074_ = savedPlayer;
            MC.f_91073_ = savedLevel;
        });
    }

    /** Binds the ability to its own slot (113..118 to 1..6, 14 to 7) and presses that slot's key, then ticks. */
    static void cast(ServerPlayer p, int ability, int ticks) {
        int slot = ability == 14 ? 7 : ability - 112;
        TestGame.HOST.run(() -> TestGame.cf(p).setValue("AbilityNum" + slot, ability));
        TestGame.press(p, slot);
        TestGame.HOST.tick(ticks);
    }

    static ModifierLayer<?> layer(ResourceLocation id) {
        return (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(MC.f_91074_).get(id);
    }

    /** Renders a frame and returns the items it drew. */
    static List<ItemRenderer.Drawn> frame() {
        return TestGame.HOST.run(() -> {
            MC.m_91291_().drawn.clear();
            MC.renderFrame();
            return List.copyOf(MC.m_91291_().drawn);
        });
    }

    /** Renders a frame; what it drew for the player: "pass context model". */
    static List<String> drawnFor(ServerPlayer p) {
        return frame().stream().filter(d -> d.entityId() == p.m_19879_())
                .map(d -> d.pass() + " " + d.context() + " " + ((SimpleBakedModel) d.model()).location.m_135815_()).toList();
    }

    /** The use key: the client's event, then, unless canceled, the server-side use. True when the use went through. */
    static boolean use(ServerPlayer p) {
        return TestGame.HOST.run(() -> !MC.pressUse().isCanceled()
                && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND)));
    }
}
