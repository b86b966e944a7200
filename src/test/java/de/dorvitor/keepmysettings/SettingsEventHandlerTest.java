/*
 * Checks SettingsEventHandler's world and tick hooks. Joining a world loads the store into the
 * game directory, leaving saves the other way, and each sync interval of client ticks saves the
 * files that changed. The last test drives a second handler directly, calling its tick and
 * load-complete hooks itself. It shows that periodic saves begin only after load completes, and
 * that resetting the timer restarts the count.
 */
package de.dorvitor.keepmysettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;

class SettingsEventHandlerTest extends ClientSession {

    @Test
    void enteringAWorldLoadsTheStore() throws Exception {
        start();
        write(store.resolve("servers.dat"), "stored");

        // The store file is written after start, so only the join can have copied it.
        type("join");

        assertEquals("stored", read(gameDir.resolve("servers.dat")));
    }

    @Test
    void leavingAWorldSavesToTheStore() throws Exception {
        start();
        type("join");
        write(gameDir.resolve("options.txt"), "edited");

        type("leave");

        assertEquals("edited", read(store.resolve("options.txt")));
    }

    @Test
    void changedFilesAreSavedEverySyncInterval() throws Exception {
        config("[general]\nsyncIntervalSeconds = 5\n");
        start();
        type("join");
        write(gameDir.resolve("options.txt"), "edited");

        // Each typed tick posts START and END. With syncIntervalSeconds = 5 the save comes on the
        // 100th typed tick, not the 50th, so only one phase may advance the count: 99 ticks save
        // nothing and 1 more saves.
        type("tick 99");
        assertNull(read(store.resolve("options.txt")));
        type("tick 1");
        assertEquals("edited", read(store.resolve("options.txt")));

        // Unchanged since the last save: not saved again.
        write(store.resolve("options.txt"), "changed in the store");
        type("tick 100");
        assertEquals("changed in the store", read(store.resolve("options.txt")));

        write(gameDir.resolve("options.txt"), "edited again");
        // The edit makes the game file count as changed again, so the next full interval copies
        // it.
        type("tick 100");
        assertEquals("edited again", read(store.resolve("options.txt")));
    }

    @Test
    void callsForOtherCodeAndNoPeriodicSaveBeforeAFirstLoad() throws Exception {
        config("[general]\nsyncIntervalSeconds = 5\n");
        start();
        type("join");
        // This second handler shares the mod's SettingsManager. Its hooks are called directly
        // here, not through the event bus.
        SettingsEventHandler handler = new SettingsEventHandler(KeepMySettingsMod.getSettingsManager());

        write(gameDir.resolve("options.txt"), "edited");
        // Both force calls copy at once, without waiting for any tick.
        handler.forceSyncSettings();
        assertEquals("edited", read(store.resolve("options.txt")));

        write(store.resolve("options.txt"), "from the store");
        handler.forceLoadSettings();
        assertEquals("from the store", read(gameDir.resolve("options.txt")));

        write(gameDir.resolve("options.txt"), "before a first load");
        // Before onLoadComplete, this handler makes no periodic save even after 100 END ticks.
        tick(handler, 100);
        assertEquals("from the store", read(store.resolve("options.txt")));

        handler.onLoadComplete(new FMLLoadCompleteEvent());
        write(gameDir.resolve("options.txt"), "ticked");
        tick(handler, 99);
        // 99 ticks, a reset, then 99 more still save nothing, because the reset restarts the
        // count. Only the 100th tick after the reset saves.
        handler.resetSyncTimer();
        tick(handler, 99);
        assertEquals("from the store", read(store.resolve("options.txt")));
        tick(handler, 1);
        assertEquals("ticked", read(store.resolve("options.txt")));
    }

    /**
     * Sends END-phase ticks only, straight to the handler; the periodic save is expected to count
     * these.
     */
    private static void tick(SettingsEventHandler handler, int ticks) {
        for (int i = 0; i < ticks; i++) {
            handler.onClientTick(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }
}
