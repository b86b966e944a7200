/*
 * Checks what starting the client does for the mod. The store is created under the temporary
 * home's .minecraft, with its backups folder and the config file. Stored settings are copied into
 * the game directory at start, and the local file they replace is kept as a backup.
 */
package de.dorvitor.keepmysettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class KeepMySettingsModTest extends ClientSession {

    @Test
    void startMakesTheStoreBackupsAndConfig() throws Exception {
        String log = start();

        assertEquals(store, KeepMySettingsMod.getSettingsManager().getSettingsStorePath());
        assertTrue(Files.isDirectory(store.resolve("backups")));
        // No write-access probe file may remain in the store once start returns.
        assertFalse(Files.exists(store.resolve("test_write_access.tmp")));
        assertTrue(Files.exists(gameDir.resolve("config/keepmysettings-client.toml")));
        assertTrue(log.contains("Event handlers registered"), log);
    }

    @Test
    void serverStartingIsLogged() throws Exception {
        start();

        // join posts ServerStartingEvent before the level and login events, so the log line shows
        // up in that batch.
        assertTrue(type("join").contains("KeepMySettings: Server starting"));
    }

    @Test
    void storeIsLoadedAtGameStartWithABackupOfTheOldFile() throws Exception {
        write(store.resolve("options.txt"), "stored");
        write(gameDir.resolve("options.txt"), "local");
        write(store.resolve("sub/extra.txt"), "stored extra");
        // The config is written before start, so sub/extra.txt is already synced at the start-up
        // load, together with its folder.
        config("[files]\nsyncedFiles = [\"sub/extra.txt\"]\n");

        start();

        assertEquals("stored", read(gameDir.resolve("options.txt")));
        assertEquals("stored extra", read(gameDir.resolve("sub/extra.txt")));
        List<String> backups = backups();
        // Only options.txt existed on both sides, so there is exactly one backup, named after the
        // file and the load, and it holds the local content. extra.txt had no local copy to back
        // up.
        assertEquals(1, backups.size());
        assertTrue(backups.get(0).startsWith("options.txt_before_load_"));
        assertEquals("local", read(store.resolve("backups").resolve(backups.get(0))));
    }
}
