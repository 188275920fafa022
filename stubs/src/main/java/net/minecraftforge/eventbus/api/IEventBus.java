// Stand-in for Forge's IEventBus: register handlers, add listeners, post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An instance registers its non-static @SubscribeEvent methods; a Class registers its static ones. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> listener);

    default <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, eventType, listener);
    }

    /** Dispatches to every matching handler in priority order; returns true if the event ended canceled. */
    boolean post(Event event);
}
