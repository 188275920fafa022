// Stand-in for playerAnimator's KeyframeAnimation: a named animation with its length (end tick); no keyframe data.
package dev.kosmx.playerAnim.core.data;

public class KeyframeAnimation {
    public final String name;
    public final int endTick;

    public KeyframeAnimation(String name, int endTick) {
        this.name = name;
        this.endTick = endTick;
    }

    public String getName() { return name; }
}
