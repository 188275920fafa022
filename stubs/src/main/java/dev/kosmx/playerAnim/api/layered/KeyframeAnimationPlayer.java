// Stand-in for playerAnimator's KeyframeAnimationPlayer: plays a KeyframeAnimation from a start tick, advanced by ticks.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private float tick;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

    public KeyframeAnimationPlayer(KeyframeAnimation data, int startTick) {
        this.data = data;
        this.tick = startTick;
    }

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this(data, 0);
    }

    public KeyframeAnimation getData() { return data; }

    public int getCurrentTick() { return (int) Math.floor(tick); }

    /** Active until the current tick passes the animation's end tick. */
    @Override
    public boolean isActive() { return tick <= data.endTick; }

    @Override
    public void tick(float speed) {
        // Playback stops once the tick passes endTick; this stub never loops back to a return
        // tick, which playerAnimator's player does for looped animations.
        if (isActive()) tick += Math.max(0.0F, speed);
    }

    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode mode) { firstPersonMode = mode; return this; }
    public FirstPersonMode getFirstPersonMode() { return firstPersonMode; }
    public KeyframeAnimationPlayer setFirstPersonConfiguration(FirstPersonConfiguration c) { firstPersonConfiguration = c; return this; }
}
