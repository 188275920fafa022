// Stand-in for Minecraft's Window: the game window's size and GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width, height;
    private double guiScale;

    public Window(int width, int height, double guiScale) { this.width = width; this.height = height; this.guiScale = guiScale; }

    /** Host: resizes the framebuffer. */
    public void setSize(int width, int height) { this.width = width; this.height = height; }
    /** Host: sets the GUI scale factor. */
    public void setGuiScale(double guiScale) { this.guiScale = guiScale; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** getGuiScaledWidth: framebuffer width over the GUI scale, rounded up. */
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    /** getGuiScaledHeight. */
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
}
