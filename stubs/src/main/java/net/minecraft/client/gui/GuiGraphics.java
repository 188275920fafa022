// Stand-in for Minecraft's GuiGraphics: records what the HUD draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public record Fill(int x1, int y1, int x2, int y2, int argb) {}

    /** Host: every filled rectangle, in draw order (corners normalised so x1 <= x2, y1 <= y2). */
    public final List<Fill> fills = new ArrayList<>();

    /** fill. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), argb));
    }
}
