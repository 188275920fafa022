// Stand-in for FML's FMLClientSetupEvent: mod-bus setup step run on the client.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    public FMLClientSetupEvent() {}
}
