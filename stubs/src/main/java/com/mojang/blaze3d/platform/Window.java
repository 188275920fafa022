// Stand-in for Minecraft's Window: the game window's size and GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width, height;
    private double guiScale;

    public Window(int width, int height, double guiScale) { this.width = width; this.height = height; this.guiScale = guiScale; }

    /** getGuiScaledWidth: framebuffer width over the GUI scale, rounded up. */
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    /** getGuiScaledHeight. */
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
}
