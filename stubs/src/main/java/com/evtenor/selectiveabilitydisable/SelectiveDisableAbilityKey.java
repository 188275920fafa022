// Stand-in for the selective-ability-disable mod's SelectiveDisableAbilityKey: an ability id and its technique (letters/digits, lower case).
package com.evtenor.selectiveabilitydisable;

import java.util.Locale;

public record SelectiveDisableAbilityKey(int abilityId, String normalizedTechnique) {
    public SelectiveDisableAbilityKey {
        normalizedTechnique = normalize(normalizedTechnique);
    }

    public static SelectiveDisableAbilityKey of(double abilityId, String technique) {
        return new SelectiveDisableAbilityKey((int) Math.round(abilityId), technique);
    }

    public static String normalize(String technique) {
        StringBuilder b = new StringBuilder();
        if (technique != null)
            for (char c : technique.toCharArray()) if (Character.isLetterOrDigit(c)) b.append(c);
        return b.toString().toLowerCase(Locale.ROOT);
    }
}
