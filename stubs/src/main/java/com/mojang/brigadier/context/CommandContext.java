// Stand-in for brigadier's CommandContext: the source and the parsed arguments of a running command.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source; this.arguments = arguments;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!type.isInstance(value) && !(type.isPrimitive() && wrapperOf(type).isInstance(value)))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + type);
        @SuppressWarnings("unchecked") V v = (V) value;
        return v;
    }

    /**
     * Maps only int, double and boolean. Brigadier maps every primitive, so long.class fails here.
     */
    private static Class<?> wrapperOf(Class<?> p) {
        return p == int.class ? Integer.class : p == double.class ? Double.class : p == boolean.class ? Boolean.class : p;
    }
}
