// Stand-in for Forge's RenderGuiOverlayEvent: HUD drawing hooks, fired for each overlay; Post fires after that overlay is drawn.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final NamedGuiOverlay overlay;

    /**
     * Window is dropped and no partial tick is kept; Forge offers getWindow and getPartialTick.
     */
    protected RenderGuiOverlayEvent(GuiGraphics guiGraphics, Window window, NamedGuiOverlay overlay) {
        this.guiGraphics = guiGraphics;
        this.overlay = overlay;
    }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }

    public NamedGuiOverlay getOverlay() { return overlay; }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(GuiGraphics guiGraphics, Window window, NamedGuiOverlay overlay) { super(guiGraphics, window, overlay); }
    }
}
