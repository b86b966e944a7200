// Stand-in for Forge's MinecraftForge: holds the game's event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus; the stand-in client lays a new one at each start. */
    public static IEventBus EVENT_BUS = new EventBus();
}
