// Stand-in for playerAnimator's IAnimation: something that plays on a player and is ticked each client tick.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    boolean isActive();

    /** Advances one client tick at the given speed (1 = normal, 0 = frozen). */
    default void tick(float speed) {
    }

    default void tick() {
        tick(1.0F);
    }
}
