// Stand-in for a player's session: starts the host, gives the technique, binds and presses ability 113 (Batto), prints the results.
package standin;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.Ability1OnKeyPressedProcedure;
import cursedfate.procedures.ButtonAbilityClick1Procedure;
import cursedfate.procedures.SetAbilityToBind1Procedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public final class Example {
    public static void main(String[] args) {
        Host host = Host.start();
        ServerPlayer player = host.login("Kusakabe");
        host.command(player, 4, "/cursedfate SetTechnique NewShadowStyle Kusakabe");
        ArmorStand stand = host.armorStand(0.0D, 64.0D, 2.0D); // the player stands at (0, 64, 0) facing +z
        CursedfateModVariables.PlayerVariables vars = host.run(() -> {
            CursedfateModVariables.PlayerVariables v = CursedfateModVariables.vars(player);
            v.CursedEnegry = v.CursedEnegryMax = 1000;
            v.MenuAbilitySlotId1 = 113; // the innate menu's first entry: Batto Sword Drawing
            SetAbilityToBind1Procedure.execute(player);
            ButtonAbilityClick1Procedure.execute(player.m_9236_(), 0, 64, 0, player);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(new SwordItem(6.0F, new Item.Properties())));
            Ability1OnKeyPressedProcedure.execute(player.m_9236_(), 0, 64, 0, player);
            return v;
        });
        host.tick(3);
        host.run(() -> {
            System.out.println("slot 1 holds ability " + (int) vars.AbilityNum1 + " (" + vars.InnateAbilityName1 + ")");
            System.out.println("action bar: " + player.actionBar);
            System.out.println("armor stand health: " + stand.m_21223_() + " / " + stand.m_21233_());
            System.out.println("slot 1 cooldown: " + vars.abilitycooldown1 + " ticks");
            System.out.println("cursed energy: " + vars.CursedEnegry);
        });
        System.exit(0);
    }
}
