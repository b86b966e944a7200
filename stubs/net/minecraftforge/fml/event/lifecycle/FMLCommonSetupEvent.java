// Stand-in for Forge's FMLCommonSetupEvent: the mod's common setup, on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
