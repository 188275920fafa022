// Stand-in for Forge's InputEvent: client input; InteractionKeyMappingTriggered fires when attack/use/pick-block is pressed.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** button: 0 attack, 1 use item, 2 pick block (the mouse button that triggered the mapping). Cancelable. */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, InteractionHand hand) { this.button = button; }

        public boolean isAttack() { return button == 0; }

        public boolean isUseItem() { return button == 1; }

        public boolean shouldSwingHand() { return swingHand; }

        public void setSwingHand(boolean value) { swingHand = value; }

        @Override public boolean isCancelable() { return true; }
    }
}
