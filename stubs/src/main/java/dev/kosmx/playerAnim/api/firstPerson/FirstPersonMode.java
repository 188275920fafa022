// Stand-in for playerAnimator's FirstPersonMode: how an animation shows in first person, plus the "first-person pass" flag.
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode {
    NONE, THIRD_PERSON_MODEL;

    private static volatile boolean firstPersonPass;

    /** True while the client renders the first-person arm/item pass (set by the client's renderer). */
    public static boolean isFirstPersonPass() {
        return firstPersonPass;
    }

    public static void setFirstPersonPass(boolean pass) {
        firstPersonPass = pass;
    }
}
