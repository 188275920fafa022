// Stand-in for brigadier's Message: a text message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
