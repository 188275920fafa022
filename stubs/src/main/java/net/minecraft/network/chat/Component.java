// Stand-in for Minecraft's chat Component: a text message.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** literal */
    static Component m_237113_(String text) { return new Literal(text); }

    record Literal(String text) implements Component {
        public String getString() { return text; }
        @Override public String toString() { return text; }
    }
}
