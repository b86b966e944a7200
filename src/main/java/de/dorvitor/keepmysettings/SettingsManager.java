/*
 * Copies a configured set of settings files between the running instance's directory and a store
 * folder named keepmysettings, in both directions. The store sits under the per-user Minecraft
 * folder for the operating system, or under the instance directory if that location cannot be
 * created or written. Before either copy overwrites an existing file, a timestamped backup is
 * taken and older backups beyond the configured limit are pruned. SHA-256 hashes of the instance
 * copies are recorded after every load, save and refresh, and hasSettingsChanged compares against
 * them. The monitored name list is built in the constructor and rebuilt by refreshMonitoredFiles.
 */
package de.dorvitor.keepmysettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

/**
 * Core settings synchronization manager
 * Handles file operations, backup creation, and AppData synchronization
 */
public class SettingsManager {

    private static final Logger LOGGER = KeepMySettingsMod.getLogger();

    private final ConfigManager configManager;
    private final CompatibilityHandler compatibilityHandler;

    private Path appDataPath;
    private Path settingsStorePath;
    private Path backupsPath;

    /**
     * Maps each monitored name to the hex SHA-256 of its instance copy as last recorded by
     * updateFileHashes.
     */
    private final Map<String, String> lastKnownHashes = new ConcurrentHashMap<>();
    /**
     * A set, so duplicate names from the config collapse. Each name is resolved against both the
     * instance directory and the store, so a name may include subdirectories.
     */
    private final Set<String> monitoredFiles = new HashSet<>();

    public SettingsManager(ConfigManager configManager, CompatibilityHandler compatibilityHandler) {
        this.configManager = configManager;
        this.compatibilityHandler = compatibilityHandler;

        // Initialize base paths
        this.appDataPath = getAppDataPath();
        this.settingsStorePath = appDataPath.resolve("keepmysettings");
        this.backupsPath = settingsStorePath.resolve("backups");

        // Log the current Minecraft instance path vs the AppData sync path
        File minecraftDir = compatibilityHandler.getMinecraftDirectory();
        LOGGER.info("Current Minecraft instance: " + minecraftDir.getAbsolutePath());
        LOGGER.info("KeepMySettings sync location: " + settingsStorePath.toAbsolutePath());

        // Initialize directories
        if (!initializeDirectories()) {
            // If AppData fails, fallback to the current instance directory
            LOGGER.warn("Failed to create directories in AppData, falling back to local instance directory");
            // The fallback keeps the same keepmysettings and backups layout, only rooted at the
            // instance directory.
            this.appDataPath = minecraftDir.toPath();
            this.settingsStorePath = appDataPath.resolve("keepmysettings");
            this.backupsPath = settingsStorePath.resolve("backups");

            LOGGER.info("Fallback sync location: " + settingsStorePath.toAbsolutePath());
            initializeDirectories(); // Try again with local path
        }

        // Initialize monitored files list
        initializeMonitoredFiles();
    }

    private Path getAppDataPath() {
        // Matching is done on the lowercased os.name, so a value such as "Windows 10" becomes
        // "windows 10" and takes the first branch.
        String os = System.getProperty("os.name").toLowerCase();
        String userHome = System.getProperty("user.home");

        if (os.contains("windows")) {
            String appData = System.getenv("APPDATA");
            if (appData != null) {
                // Use APPDATA/.minecraft
                return Paths.get(appData, ".minecraft");
            }
            // Fallback to user home + AppData\Roaming\.minecraft
            return Paths.get(userHome, "AppData", "Roaming", ".minecraft");
        } else if (os.contains("mac")) {
            // Use standard Minecraft location on macOS
            return Paths.get(userHome, "Library", "Application Support", "minecraft");
        } else {
            // Linux/Unix - use .minecraft in home
            return Paths.get(userHome, ".minecraft");
        }
    }

    private boolean initializeDirectories() {
        try {
            // First check if the main Minecraft directory exists
            if (!Files.exists(appDataPath)) {
                LOGGER.warn("AppData Minecraft directory does not exist: " + appDataPath);
                LOGGER.warn("This might be the first time running Minecraft on this system");
                // We'll still try to create it
            }

            // createDirectories also creates missing parents, including appDataPath, so the
            // warning above does not stop the setup.
            Files.createDirectories(settingsStorePath);
            Files.createDirectories(backupsPath);

            // Test write access
            Path testFile = settingsStorePath.resolve("test_write_access.tmp");
            // True is returned only when both directories exist and a small file can be written
            // and then deleted; an error on either step returns false.
            try {
                Files.write(testFile, "test".getBytes());
                Files.deleteIfExists(testFile);
                LOGGER.info("Successfully created KeepMySettings directories with write access");
                return true;
            } catch (IOException e) {
                LOGGER.error("No write access to KeepMySettings directory: " + settingsStorePath, e);
                return false;
            }

        } catch (IOException e) {
            LOGGER.error("Failed to create KeepMySettings directories at: " + settingsStorePath, e);
            // Return false to trigger fallback
            return false;
        }
    }

    private void initializeMonitoredFiles() {
        // Cleared first so a rebuild drops names whose config switches have since been turned off.
        monitoredFiles.clear();

        if (configManager.shouldSyncOptionsFile()) {
            monitoredFiles.add("options.txt");
        }

        if (configManager.shouldSyncServersFile()) {
            monitoredFiles.add("servers.dat");
        }

        if (configManager.shouldSyncKeybindings()) {
            // Custom keybindings are stored in the same options.txt file
        }

        if (configManager.shouldSyncOptiFineSettings()) {
            monitoredFiles.add("optionsof.txt");
            monitoredFiles.add("optionsshaders.txt");
        }

        // Add additional synced files from config
        monitoredFiles.addAll(configManager.getAdditionalSyncedFiles());

        LOGGER.info("Monitoring {} files for changes", monitoredFiles.size());
    }

    public void loadSettingsFromAppData() {
        // With auto sync off, neither the files nor the recorded hashes change.
        if (!configManager.isAutoSyncEnabled()) {
            return;
        }

        LOGGER.info("Loading settings from AppData...");
        File minecraftDir = compatibilityHandler.getMinecraftDirectory();
        int loadedCount = 0;

        for (String fileName : monitoredFiles) {
            Path sourcePath = settingsStorePath.resolve(fileName);
            // Store to instance: the store copy is the source and the instance copy is
            // overwritten.
            Path targetPath = minecraftDir.toPath().resolve(fileName);

            // Names missing from the store are skipped, leaving the instance file untouched and
            // uncounted.
            if (Files.exists(sourcePath)) {
                try {
                    // Create backup before overwriting
                    if (configManager.isBackupsEnabled() && Files.exists(targetPath)) {
                        createBackup(targetPath, "before_load");
                    }

                    // Needed for names that include subdirectories that the instance may not have
                    // yet.
                    Files.createDirectories(targetPath.getParent());
                    Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                    loadedCount++;

                    if (configManager.isVerboseLogging()) {
                        LOGGER.debug("Loaded: {}", fileName);
                    }

                } catch (IOException e) {
                    // A failure on one file is logged and the loop continues with the others.
                    LOGGER.error("Failed to load settings file: " + fileName, e);
                }
            }
        }

        // The hashes are then refreshed from the instance copies, so the files just loaded are not
        // later reported as local changes.
        LOGGER.info("Loaded {} settings files from AppData", loadedCount);

        // Update file hashes after loading
        updateFileHashes();
    }

    public void saveSettingsToAppData() {
        if (!configManager.isAutoSyncEnabled()) {
            return;
        }

        LOGGER.info("Saving settings to AppData...");
        File minecraftDir = compatibilityHandler.getMinecraftDirectory();
        int savedCount = 0;

        for (String fileName : monitoredFiles) {
            // The reverse of the load: the instance copy is the source and the store copy is
            // overwritten.
            Path sourcePath = minecraftDir.toPath().resolve(fileName);
            Path targetPath = settingsStorePath.resolve(fileName);

            if (Files.exists(sourcePath)) {
                try {
                    // Create backup before overwriting
                    if (configManager.isBackupsEnabled() && Files.exists(targetPath)) {
                        // Here the backup is of the store copy about to be replaced.
                        createBackup(targetPath, "before_save");
                    }

                    // Ensure parent directories exist
                    Files.createDirectories(targetPath.getParent());

                    Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                    savedCount++;

                    if (configManager.isVerboseLogging()) {
                        LOGGER.debug("Saved: {}", fileName);
                    }

                } catch (IOException e) {
                    LOGGER.error("Failed to save settings file: " + fileName, e);
                }
            }
        }

        // Re-hashing after the save lets the periodic check treat the current files as already
        // synced.
        LOGGER.info("Saved {} settings files to AppData", savedCount);

        // Update file hashes after saving
        updateFileHashes();
    }

    /**
     * Returns true as soon as one existing instance file hashes differently from its recorded
     * value. Files that do not exist are not reported.
     */
    public boolean hasSettingsChanged() {
        File minecraftDir = compatibilityHandler.getMinecraftDirectory();

        for (String fileName : monitoredFiles) {
            Path filePath = minecraftDir.toPath().resolve(fileName);

            if (Files.exists(filePath)) {
                try {
                    String currentHash = calculateFileHash(filePath);
                    // A file with no recorded hash gives null here, and equals(null) is false, so
                    // it counts as changed.
                    String lastHash = lastKnownHashes.get(fileName);

                    if (!currentHash.equals(lastHash)) {
                        if (configManager.isVerboseLogging()) {
                            LOGGER.debug("Settings file changed: {}", fileName);
                        }
                        return true;
                    }

                } catch (IOException e) {
                    // An unreadable file is logged and treated as unchanged, and the loop goes on.
                    LOGGER.error("Failed to check file hash for: " + fileName, e);
                }
            }
        }

        return false;
    }

    private void updateFileHashes() {
        File minecraftDir = compatibilityHandler.getMinecraftDirectory();

        // Entries are only added or replaced, so a file that has since vanished keeps its old
        // hash.
        for (String fileName : monitoredFiles) {
            Path filePath = minecraftDir.toPath().resolve(fileName);

            if (Files.exists(filePath)) {
                try {
                    String hash = calculateFileHash(filePath);
                    lastKnownHashes.put(fileName, hash);
                } catch (IOException e) {
                    LOGGER.error("Failed to update hash for: " + fileName, e);
                }
            }
        }
    }

    private String calculateFileHash(Path filePath) throws IOException {
        try {
            // SHA-256 yields 32 bytes, which become a 64-character lowercase hex string.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The whole file is read into memory before hashing.
            byte[] fileBytes = Files.readAllBytes(filePath);
            byte[] hashBytes = digest.digest(fileBytes);

            StringBuilder hexString = new StringBuilder();
            for (byte b : hashBytes) {
                // The mask maps a negative byte into 0 to 255 (-1 becomes "ff"), and single digits
                // are padded, so 10 becomes "0a".
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception e) {
            // Wrapping lets callers handle a missing algorithm through the same IOException path
            // as a read error.
            throw new IOException("Failed to calculate file hash", e);
        }
    }

    private void createBackup(Path filePath, String reason) {
        try {
            String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
            String fileName = filePath.getFileName().toString();
            // Produces names like "options.txt_before_load_" followed by the yyyy-MM-dd_HH-mm-ss
            // timestamp. Two backups of one file for the same reason in the same second share a
            // name, and the later one replaces the earlier.
            String backupFileName = fileName + "_" + reason + "_" + timestamp;
            // After the copy, cleanOldBackups prunes backups of this file name.
            Path backupFile = backupsPath.resolve(backupFileName);

            Files.copy(filePath, backupFile, StandardCopyOption.REPLACE_EXISTING);

            if (configManager.isVerboseLogging()) {
                LOGGER.debug("Created backup: {}", backupFileName);
            }

            // Clean old backups if necessary
            cleanOldBackups(fileName);

        } catch (IOException e) {
            LOGGER.error("Failed to create backup for: " + filePath.getFileName(), e);
        }
    }

    private void cleanOldBackups(String originalFileName) {
        int maxBackups = configManager.getMaxBackups();
        if (maxBackups == 0) return; // Unlimited backups

        try {
            List<Path> backups = new ArrayList<>();

            // The walk descends into any subfolders, and it keeps every file whose name starts
            // with the original name followed by an underscore.
            Files.walkFileTree(backupsPath, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    if (file.getFileName().toString().startsWith(originalFileName + "_")) {
                        backups.add(file);
                    }
                    return FileVisitResult.CONTINUE;
                }
            });

            // Sort by modification time, oldest first
            backups.sort((path1, path2) -> {
                try {
                    // Backups are sorted oldest first by modification time; a pair whose time
                    // cannot be read compares as equal.
                    FileTime time1 = Files.getLastModifiedTime(path1);
                    FileTime time2 = Files.getLastModifiedTime(path2);
                    return time1.compareTo(time2);
                } catch (IOException e) {
                    return 0;
                }
            });

            // Remove oldest backups if we exceed the limit
            while (backups.size() > maxBackups) {
                // For example, with a limit of 5 and 7 matching backups, the two oldest are
                // deleted.
                Path oldBackup = backups.remove(0);
                Files.deleteIfExists(oldBackup);

                if (configManager.isVerboseLogging()) {
                    LOGGER.debug("Deleted old backup: {}", oldBackup.getFileName());
                }
            }

        } catch (IOException e) {
            LOGGER.error("Failed to clean old backups for: " + originalFileName, e);
        }
    }

    public void refreshMonitoredFiles() {
        // Re-hashing right after the rebuild records newly added names, so they are not reported
        // as changed at the next check.
        initializeMonitoredFiles();
        updateFileHashes();
    }

    public Path getSettingsStorePath() {
        // This may be the fallback under the instance directory if the per-user location failed.
        return settingsStorePath;
    }

    public Path getBackupsPath() {
        return backupsPath;
    }
}
