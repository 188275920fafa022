// Stand-in for FML's FMLJavaModLoadingContext: the mod being constructed and its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final ThreadLocal<FMLJavaModLoadingContext> CURRENT = new ThreadLocal<>();

    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) { this.modEventBus = modEventBus; }

    /** The context of the mod whose constructor is running on this thread. */
    public static FMLJavaModLoadingContext get() {
        FMLJavaModLoadingContext ctx = CURRENT.get();
        if (ctx == null) throw new IllegalStateException("No mod is being constructed on this thread");
        return ctx;
    }

    /** Loader use: makes ctx current (null clears it). */
    public static void setCurrent(FMLJavaModLoadingContext ctx) {
        if (ctx == null) CURRENT.remove(); else CURRENT.set(ctx);
    }

    public IEventBus getModEventBus() { return modEventBus; }
}
