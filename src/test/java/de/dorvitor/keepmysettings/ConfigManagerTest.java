/*
 * Checks that the client TOML config is read at start and completed with defaults, and that its
 * file settings decide which game files reach the store. Each test writes the config before
 * start(), because start loads the registered configs before common setup.
 */
package de.dorvitor.keepmysettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfigManagerTest extends ClientSession {

    @Test
    void configFileIsReadAndCompletedWithDefaults() throws Exception {
        // The test expects the out-of-range 500 to become 10, both in memory and in the rewritten
        // file. The in-range syncIntervalSeconds = 5 is kept.
        config("[general]\nmaxBackups = 500\nsyncIntervalSeconds = 5\n");

        start();

        ConfigManager configManager = KeepMySettingsMod.getConfigManager();
        assertEquals(10, configManager.getMaxBackups());
        assertEquals(5, configManager.getSyncInterval());
        String file = read(gameDir.resolve("config/keepmysettings-client.toml"));
        assertTrue(file.contains("maxBackups = 10"), file);
        // The rewritten file must also gain the comments and any left-out keys, such as
        // syncServersFile with true.
        assertTrue(file.contains("# Enable automatic synchronization of settings"), file);
        assertTrue(file.contains("syncServersFile = true"), file);
    }

    @Test
    void configDecidesWhichFilesMove() throws Exception {
        config("[files]\nsyncServersFile = false\nsyncedFiles = [\"extra.json\"]\n");
        start();
        for (String name : new String[] {"options.txt", "servers.dat", "extra.json", "other.txt"}) {
            write(gameDir.resolve(name), name);
        }

        // The files are written after start(), so the start-up load cannot touch them.
        // options.txt, which the config does not list, and the listed extra.json reach the store.
        // servers.dat is switched off and other.txt was never listed.
        KeepMySettingsMod.getSettingsManager().saveSettingsToAppData();

        assertEquals("options.txt", read(store.resolve("options.txt")));
        assertEquals("extra.json", read(store.resolve("extra.json")));
        assertNull(read(store.resolve("servers.dat")));
        assertNull(read(store.resolve("other.txt")));
    }
}
