/*
 * Drives the /keepmysettings client command through typed lines. debug prints the store and backup
 * paths, save and load copy options.txt between the game directory and the store, and anything
 * else fails. Commands work only after join, because the dispatcher is created on join and dropped
 * on leave.
 */
package de.dorvitor.keepmysettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DebugCommandsTest extends ClientSession {

    @Test
    void debugShowsThePathsAndWhetherTheyExist() throws Exception {
        start();

        // join goes in the same batch so the dispatcher exists. The trailing \n checks that each
        // path ends its chat line.
        String chat = type("join", "/keepmysettings debug");

        assertTrue(chat.contains("[CHAT] Storage Path: " + store + "\n"), chat);
        assertTrue(chat.contains("[CHAT] Backup Path: " + store.resolve("backups") + "\n"), chat);
        assertTrue(chat.contains("[CHAT] Storage Exists: true"), chat);
        assertTrue(chat.contains("[CHAT] Backup Exists: true"), chat);
    }

    @Test
    void saveCopiesToTheStore() throws Exception {
        start();
        type("join");
        // The edit comes after join, so the load on entering the world cannot overwrite it before
        // save copies it.
        write(gameDir.resolve("options.txt"), "edited");

        assertTrue(type("/keepmysettings save").contains("[CHAT] Settings saved to AppData"));
        assertEquals("edited", read(store.resolve("options.txt")));
    }

    @Test
    void loadCopiesFromTheStore() throws Exception {
        start();
        type("join");
        write(store.resolve("options.txt"), "stored");

        assertTrue(type("/keepmysettings load").contains("[CHAT] Settings loaded from AppData"));
        assertEquals("stored", read(gameDir.resolve("options.txt")));
    }

    @Test
    void commandsOutsideAWorldOrUnknownGiveAnError() throws Exception {
        start();

        // Before join there is no dispatcher, so any command prints an [ERROR] line. After join, a
        // bare /keepmysettings or an unregistered word reaches no node with a command to run.
        assertTrue(type("/keepmysettings debug").startsWith("[ERROR] "));
        type("join");
        assertTrue(type("/keepmysettings").contains("[ERROR] Unknown or incomplete command"));
        assertTrue(type("/keepmysettings reset").contains("[ERROR] Unknown or incomplete command"));
    }
}
