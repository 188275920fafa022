/*
 * Declares a player-category boolean game rule for sword sheathing, created with the value true,
 * and reads it for a given level.
 */
package com.evtenor.kusakabect.init;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class KusakabeGameRules {
  public static final GameRules.Key<GameRules.BooleanValue> KUSAKABE_SWORD_SHEATHING =
    GameRules.m_46189_("kusakabeSwordSheathing", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

  private KusakabeGameRules() {
  }

  /**
   * Has an empty body; calling it loads the class, which runs the static initialiser that builds
   * the key above.
   */
  public static void init() {
  }

  public static boolean swordSheathingEnabled(Level level) {
    // A null level skips the lookup and counts as enabled, so callers without a level get
    // sheathing on.
    return level == null || level.m_46469_().m_46207_(KUSAKABE_SWORD_SHEATHING);
  }
}
