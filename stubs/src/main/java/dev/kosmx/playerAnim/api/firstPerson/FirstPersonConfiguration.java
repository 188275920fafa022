// Stand-in for playerAnimator's FirstPersonConfiguration: which arms/items show in first person.
package dev.kosmx.playerAnim.api.firstPerson;

/**
 * Unlike playerAnimator's class, this stub has no getters, so flags set here are never read back.
 */
public class FirstPersonConfiguration {
    private boolean showRightArm, showLeftArm, showRightItem = true, showLeftItem = true;

    public FirstPersonConfiguration setShowRightArm(boolean v) { showRightArm = v; return this; }
    public FirstPersonConfiguration setShowLeftArm(boolean v) { showLeftArm = v; return this; }
    public FirstPersonConfiguration setShowRightItem(boolean v) { showRightItem = v; return this; }
    public FirstPersonConfiguration setShowLeftItem(boolean v) { showLeftItem = v; return this; }
}
