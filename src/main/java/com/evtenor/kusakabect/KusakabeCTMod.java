/*
 * Registers the mod's game rules and its item and sound registries on the mod event bus, then
 * registers itself on the Forge event bus so its server tick handler runs. It also owns the shared
 * network channel, to which addNetworkMessage adds message types with ids numbered in call order.
 * It keeps a queue of delayed server tasks as well: queueServerWork adds an entry with a tick
 * countdown, and tick counts every entry down at the end of each server tick and runs those that
 * reach zero.
 */
package com.evtenor.kusakabect;

import com.mojang.logging.LogUtils;
import com.evtenor.kusakabect.init.KusakabeGameRules;
import com.evtenor.kusakabect.init.KusakabeModItems;
import com.evtenor.kusakabect.init.KusakabeModSounds;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

@Mod("kusakabe_ct")
public class KusakabeCTMod {
   public static final String MODID = "kusakabe_ct";
   public static final String TECHNIQUE_NAME = "NewShadowStyle";
   public static final int ABILITY_1 = 113;
   public static final int ABILITY_2 = 114;
   public static final int ABILITY_3 = 115;
   public static final int ABILITY_4 = 116;
   public static final int ABILITY_5 = 117;
   public static final int ABILITY_6 = 118;
   private static final String PROTOCOL_VERSION = "1";
   /**
    * The client and server predicates accept only a remote version string equal to
    * PROTOCOL_VERSION.
    */
   public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
      new ResourceLocation("kusakabe_ct", "main"),
      () -> PROTOCOL_VERSION,
      version -> PROTOCOL_VERSION.equals(version),
      version -> PROTOCOL_VERSION.equals(version)
   );
   /**
    * Each registration takes the next id, so both sides must register the same messages in the
    * same order for the ids to match.
    */
   private static int messageId = 0;
   private static final Logger LOGGER = LogUtils.getLogger();
   /**
    * Each entry pairs a task with its remaining ticks. A concurrent queue lets tasks that run
    * inside tick enqueue new work while the queue is being walked.
    */
   private static final Collection<AbstractMap.SimpleEntry<Runnable, Integer>> WORK_QUEUE = new ConcurrentLinkedQueue<>();

   public KusakabeCTMod() {
      KusakabeGameRules.init();
      IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
      KusakabeModItems.REGISTRY.register(modBus);
      KusakabeModSounds.REGISTRY.register(modBus);
      MinecraftForge.EVENT_BUS.register(this);
   }

   public static <T> void addNetworkMessage(Class<T> msgClass, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
      PACKET_HANDLER.registerMessage(messageId++, msgClass, encoder, decoder, handler);
   }

   /**
    * Work is queued only when called from a thread in the server thread group; from any other
    * thread the action is dropped. Counts below 1 become 1, so queueServerWork(0, r) runs r at the
    * end of the next server tick.
    */
   public static void queueServerWork(int ticks, Runnable action) {
      if (Thread.currentThread().getThreadGroup() == SidedThreadGroups.SERVER) {
         WORK_QUEUE.add(new AbstractMap.SimpleEntry<>(action, Math.max(1, ticks)));
      }
   }

   @SubscribeEvent
   public void tick(TickEvent.ServerTickEvent event) {
      // All entries are counted down before any task runs. A task queued with 3 ticks goes 2, 1, 0
      // and runs at the third tick end. Work added by a running task is not in ready, so it starts
      // counting on the next tick.
      if (event.phase == TickEvent.Phase.END) {
         ArrayList<AbstractMap.SimpleEntry<Runnable, Integer>> ready = new ArrayList<>();
         WORK_QUEUE.forEach(work -> {
            work.setValue(work.getValue() - 1);
            if (work.getValue() <= 0) {
               ready.add(work);
            }
         });
         ready.forEach(work -> {
            try {
               work.getKey().run();
            } catch (RuntimeException exception) {
               LOGGER.error("Queued New Shadow Style task failed", exception);
            }
         });
         WORK_QUEUE.removeAll(ready);
      }
   }
}
