// Stand-in for Forge's RegisterCapabilitiesEvent: mod-bus event that registers capability types.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {}

    public <T> void register(Class<T> type) {
        CapabilityManager.get(type.getTypeName()).registered = true;
    }
}
