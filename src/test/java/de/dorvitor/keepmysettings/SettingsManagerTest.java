/*
 * Checks SettingsManager's copying between the game directory and the store. It covers where the
 * store goes when .minecraft under the home cannot hold it, and the timestamped backups made
 * before each overwrite, trimmed per file. It also checks that turning auto sync off stops the
 * copying while the commands still reply, and that the list of watched files changes only when
 * refreshMonitoredFiles is called.
 */
package de.dorvitor.keepmysettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SettingsManagerTest extends ClientSession {

    @Test
    void storeFallsBackToTheGameDirectoryWhenDotMinecraftCannotHoldIt() throws Exception {
        // A plain file named .minecraft blocks the store's folders there, so the store is expected
        // under the game directory instead.
        write(home.resolve(".minecraft"), "a plain file");
        write(gameDir.resolve("options.txt"), "local");

        start();
        SettingsManager manager = KeepMySettingsMod.getSettingsManager();
        manager.saveSettingsToAppData();

        assertEquals(gameDir.resolve("keepmysettings"), manager.getSettingsStorePath());
        assertTrue(Files.isDirectory(gameDir.resolve("keepmysettings/backups")));
        assertEquals("local", read(gameDir.resolve("keepmysettings/options.txt")));
    }

    @Test
    void eachFileIsBackedUpBeforeItIsOverwrittenInEitherDirection() throws Exception {
        write(store.resolve("options.txt"), "stored");
        write(gameDir.resolve("options.txt"), "local");
        start();
        write(gameDir.resolve("options.txt"), "edited");

        KeepMySettingsMod.getSettingsManager().saveSettingsToAppData();

        List<String> backups = backups();
        // The start-up load replaced local with stored and backed up local. The save replaced
        // stored with edited and backed up stored. In the sorted names, before_load comes first
        // because l sorts before s, whatever the timestamps.
        assertEquals(2, backups.size());
        assertTrue(backups.get(0).startsWith("options.txt_before_load_"));
        assertEquals("local", read(store.resolve("backups").resolve(backups.get(0))));
        assertTrue(backups.get(1).startsWith("options.txt_before_save_"));
        assertEquals("stored", read(store.resolve("backups").resolve(backups.get(1))));
        assertEquals("edited", read(store.resolve("options.txt")));
    }

    /** Three old backups of options.txt (load, save, load), one of servers.dat, then one save of options.txt. */
    @ParameterizedTest
    @CsvSource({"2, true, 03, 1", "0, true, 01 02 03, 1", "10, false, 01 02 03, 0"})
    void backupsAreTrimmedPerFileOldestFirst(int maxBackups, boolean enableBackups, String oldKept, long newKept)
            throws Exception {
        // Row trace, for options.txt backups 01, 02 and 03 plus the new save backup. maxBackups 2
        // keeps the newest two, 03 and the new one. maxBackups 0 is expected to trim nothing.
        // enableBackups false adds no new backup and leaves the old ones alone. The servers.dat
        // backup survives every row because trimming is per file.
        config("[general]\nmaxBackups = " + maxBackups + "\nenableBackups = " + enableBackups + "\n");
        Path backupsDir = store.resolve("backups");
        for (String second : List.of("00", "01", "02", "03")) {
            String reason = second.equals("02") ? "_before_save_" : "_before_load_";
            Path backup = backupsDir.resolve((second.equals("00") ? "servers.dat" : "options.txt") + reason + "2020-01-01_00-00-" + second);
            write(backup, second);
            // The modified time is set to the suffix in seconds since the epoch, so names and
            // times both order 00 < 01 < 02 < 03, and the new backup, stamped now, is the newest.
            Files.setLastModifiedTime(backup, FileTime.fromMillis(1000L * Integer.parseInt(second)));
        }
        // The game directory has no options.txt at start, so the load backs nothing up. Only the
        // save adds a backup, holding stored.
        write(store.resolve("options.txt"), "stored");
        start();
        write(gameDir.resolve("options.txt"), "edited");

        KeepMySettingsMod.getSettingsManager().saveSettingsToAppData();

        List<String> backups = backups();
        assertTrue(backups.contains("servers.dat_before_load_2020-01-01_00-00-00"));
        // Old options.txt backups are cut down to their two-digit suffix and joined. For example,
        // with maxBackups 2 only "03" is left.
        assertEquals(oldKept, String.join(" ", backups.stream()
            .filter(name -> name.startsWith("options.txt_") && name.contains("2020"))
            .map(name -> name.substring(name.length() - 2)).sorted().toList()));
        // New backups are told apart from the old ones by having no 2020 in their name.
        assertEquals(newKept, backups.stream().filter(name -> name.startsWith("options.txt_before_save_") && !name.contains("2020")).count());
    }

    @Test
    void autoSyncOffCopiesNothingButTheCommandsStillAnswer() throws Exception {
        config("[general]\nenableAutoSync = false\n");
        write(store.resolve("options.txt"), "stored");
        start();
        write(gameDir.resolve("servers.dat"), "local");

        // With auto sync off, neither the join load, the two commands nor the leave save copies
        // anything, yet both commands still print their success lines.
        String chat = type("join", "/keepmysettings load", "/keepmysettings save", "leave");

        assertTrue(chat.contains("[CHAT] Settings loaded from AppData"), chat);
        assertTrue(chat.contains("[CHAT] Settings saved to AppData"), chat);
        assertNull(read(gameDir.resolve("options.txt")));
        assertNull(read(store.resolve("servers.dat")));
    }

    @Test
    void refreshMonitoredFilesFollowsTheReloadedConfig() throws Exception {
        start();
        SettingsManager manager = KeepMySettingsMod.getSettingsManager();
        write(gameDir.resolve("extra.json"), "extra");
        config("[files]\nsyncedFiles = [\"extra.json\"]\n");
        // The config is reloaded straight through CLIENT_SPEC. The manager keeps its earlier file
        // list until refreshMonitoredFiles, so this first save leaves extra.json out.
        ConfigManager.CLIENT_SPEC.load(gameDir.resolve("config/keepmysettings-client.toml"));

        manager.saveSettingsToAppData();
        assertNull(read(store.resolve("extra.json")));

        manager.refreshMonitoredFiles();
        // Right after the refresh nothing counts as changed, even though extra.json is new to the
        // list. The save that follows still copies it.
        assertFalse(manager.hasSettingsChanged());
        manager.saveSettingsToAppData();
        assertEquals("extra", read(store.resolve("extra.json")));
    }
}
