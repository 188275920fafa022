// Stand-in for Forge's VanillaGuiOverlay: the vanilla HUD overlays the host draws, in draw order.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    VIGNETTE, CROSSHAIR, HOTBAR, EXPERIENCE_BAR, CHAT_PANEL;

    private final NamedGuiOverlay type = new NamedGuiOverlay(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT)));

    public NamedGuiOverlay type() { return type; }
}
