/*
 * Checks the F7, F8 and F9 bindings. A typed key clicks the mapping bound to that code and posts a
 * key input event. The handler then saves, loads or reports the auto sync state on the action bar.
 * Keys act only inside a world with no screen open.
 */
package de.dorvitor.keepmysettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

class KeybindingHandlerTest extends ClientSession {

    @Test
    void f7Saves() throws Exception {
        start();
        type("join");
        write(gameDir.resolve("options.txt"), "edited");

        // The file content proves the copy really ran, not only that the message was shown.
        assertTrue(type("key F7").contains("[ACTION BAR] Settings saved"));
        assertEquals("edited", read(store.resolve("options.txt")));
    }

    @Test
    void f8Loads() throws Exception {
        start();
        type("join");
        write(store.resolve("options.txt"), "stored");

        assertTrue(type("key F8").contains("[ACTION BAR] Settings loaded"));
        assertEquals("stored", read(gameDir.resolve("options.txt")));
    }

    @Test
    void f9ShowsWhetherAutoSyncIsOn() throws Exception {
        config("[general]\nenableAutoSync = false\n");
        start();
        type("join");

        // With enableAutoSync off, F9 only reports the state and does not change it.
        assertTrue(type("key F9").contains("[ACTION BAR] Auto sync is currently disabled. Change in config file to toggle."));
    }

    @Test
    void keysDoNothingOutsideAWorldOrWithAScreenOpen() throws Exception {
        start();
        write(gameDir.resolve("options.txt"), "edited");

        // Before join the press does nothing. After join the open screen blocks it, so options.txt
        // never reaches the store.
        assertFalse(type("key F7").contains("[ACTION BAR]"));
        type("join");
        // The screen is set on the current Minecraft instance only. The next start() creates a new
        // instance, so later tests start with no screen open.
        Minecraft.m_91087_().f_91080_ = new Screen();
        assertFalse(type("key F7").contains("[ACTION BAR]"));
        assertNull(read(store.resolve("options.txt")));
    }
}
