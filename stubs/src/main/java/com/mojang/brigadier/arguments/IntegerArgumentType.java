// Stand-in for brigadier's IntegerArgumentType: an int.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private IntegerArgumentType() { }

    /**
     * No integer(min, max) bounds exist here, so any parsed int is accepted.
     */
    public static IntegerArgumentType integer() { return new IntegerArgumentType(); }

    public static int getInteger(CommandContext<?> ctx, String name) { return ctx.getArgument(name, int.class); }

    public Integer parse(StringReader reader) throws CommandSyntaxException { return reader.readInt(); }
}
