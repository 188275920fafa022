// Stand-in for brigadier's DoubleArgumentType: a double.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private DoubleArgumentType() { }

    /**
     * No doubleArg(min, max) bounds exist here, so any parsed double is accepted.
     */
    public static DoubleArgumentType doubleArg() { return new DoubleArgumentType(); }

    public static double getDouble(CommandContext<?> ctx, String name) { return ctx.getArgument(name, double.class); }

    public Double parse(StringReader reader) throws CommandSyntaxException { return reader.readDouble(); }
}
