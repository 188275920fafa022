/*
 * Supplies fixed one-line English descriptions for six abilities numbered 113 to 118, each from
 * its own static method, along with a constant technique name; nothing is computed and no state is
 * kept.
 */
package com.evtenor.kusakabect.helpers;

public final class KusakabeSelectiveDisableAbilityDescriptions {
    /**
     * Not used by the methods in this class.
     */
    public static final String TECHNIQUE_NAME = "NewShadowStyle";

    private KusakabeSelectiveDisableAbilityDescriptions() {
    }

    public static String ability113() {
        return "Quick-draw a single slash in front of you.";
    }

    public static String ability114() {
        return "Burst movement that combos with your slashes.";
    }

    public static String ability115() {
        return "A barrage of sure-hit slashes used inside Simple Domain.";
    }

    public static String ability116() {
        return "Feint a Simple Domain and empower your next attack.";
    }

    public static String ability117() {
        return "Store a free ability or automatically slash threats.";
    }

    public static String ability118() {
        return "Expand Simple Domain into a massive defensive web.";
    }
}
