// Stand-in for Forge's event bus implementation: reflective handlers dispatched by parameter type and priority.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** genericType is null when the handler accepts any generic type. */
    private record Listener(Class<?> type, Type genericType, boolean receiveCanceled, Consumer<Event> call) {}

    private final Map<EventPriority, List<Listener>> listeners = new EnumMap<>(EventPriority.class);

    public EventBus() {
        for (EventPriority p : EventPriority.values()) listeners.put(p, new CopyOnWriteArrayList<>());
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            // Declared methods of any access are taken and made accessible, where Forge registers
            // only public methods found by getMethods.
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                // A handler whose static-ness does not match the target is skipped silently; Forge
                // throws IllegalArgumentException for it.
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event argument");
                m.setAccessible(true);
                Object receiver = statics ? null : target;
                Type generic = null;
                if (m.getGenericParameterTypes()[0] instanceof ParameterizedType pt && pt.getActualTypeArguments()[0] instanceof Class<?> arg)
                    generic = arg;
                listeners.get(sub.priority()).add(new Listener(m.getParameterTypes()[0], generic, sub.receiveCanceled(), e -> invoke(m, receiver, e)));
            }
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> listener) {
        // Forge refuses a GenericEvent type here and wants addGenericListener; this stub takes it
        // and matches every generic type.
        listeners.get(priority).add(new Listener(eventType, null, false, e -> listener.accept((T) e)));
    }

    @Override
    public boolean post(Event event) {
        for (EventPriority p : EventPriority.values()) {
            for (Listener l : listeners.get(p)) {
                if (!l.type.isInstance(event)) continue;
                if (l.genericType != null && event instanceof GenericEvent<?> g && !l.genericType.equals(g.getGenericType())) continue;
                if (event.isCanceled() && !l.receiveCanceled) continue;
                l.call.accept(event);
            }
        }
        return event.isCanceled();
    }
}
