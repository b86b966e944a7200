/*
 * Defines the mod's client-side Forge configuration and exposes its values. A static initializer
 * builds the spec once, when the class loads. The builder runs ClientConfig's constructor, which
 * declares every value under a "general" section and a "files" section, and the resulting spec and
 * value holder are kept in two static fields. Constructing a ConfigManager registers that spec
 * with the mod loading context as a CLIENT config. Its instance getters all read the shared static
 * holder, so every instance reports the same values.
 */
package de.dorvitor.keepmysettings;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Manages configuration settings for the KeepMySettings mod using Forge Config system
 */
public class ConfigManager {
    
    /**
     * The built spec that gets registered; CLIENT below holds the typed value handles that were
     * declared while building it.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final ClientConfig CLIENT;
    
    static {
        // configure hands the builder to ClientConfig's constructor and builds the spec afterward,
        // so only values defined inside that constructor end up in the spec.
        final Pair<ClientConfig, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder()
            .configure(ClientConfig::new);
        CLIENT_SPEC = specPair.getRight();
        CLIENT = specPair.getLeft();
    }
    
    /**
     * Each construction registers CLIENT_SPEC again. KeepMySettingsMod constructs it in its
     * constructor, and in client setup only when its field is still null.
     */
    public ConfigManager() {
        // Register the config with Forge
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
    }
    
    /**
     * Holds one handle per config entry; the handles are assigned in the constructor while the
     * builder is open, which is why they can be final.
     */
    public static class ClientConfig {
        // Auto-sync settings
        public final ForgeConfigSpec.BooleanValue enableAutoSync;
        public final ForgeConfigSpec.BooleanValue enableBackups;
        public final ForgeConfigSpec.IntValue maxBackups;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> syncedFiles;
        
        // File-specific sync settings
        public final ForgeConfigSpec.BooleanValue syncOptionsFile;
        public final ForgeConfigSpec.BooleanValue syncServersFile;
        public final ForgeConfigSpec.BooleanValue syncKeybindings;
        public final ForgeConfigSpec.BooleanValue syncResourcePacks;
        public final ForgeConfigSpec.BooleanValue syncShaderPacks;
        public final ForgeConfigSpec.BooleanValue syncOptiFineSettings;
        
        // Advanced settings
        public final ForgeConfigSpec.BooleanValue verboseLogging;
        public final ForgeConfigSpec.IntValue syncIntervalSeconds;
        
        ClientConfig(final ForgeConfigSpec.Builder builder) {
            // push opens the "general" section; every define until the matching pop lands under
            // it, and a missing pop would nest the next section inside this one.
            builder.comment("KeepMySettings Configuration")
                   .push("general");
            
            enableAutoSync = builder
                .comment("Enable automatic synchronization of settings")
                .define("enableAutoSync", true);
                
            enableBackups = builder
                .comment("Create backups before syncing settings")
                .define("enableBackups", true);
                
            // Accepts 0 through 100 with 10 as default; 0 is the documented unlimited case.
            maxBackups = builder
                .comment("Maximum number of backups to keep (0 = unlimited)")
                .defineInRange("maxBackups", 10, 0, 100);
                
            // The accepted range is 5 through 300 seconds with 30 as default.
            syncIntervalSeconds = builder
                .comment("How often to check for settings changes (in seconds)")
                .defineInRange("syncIntervalSeconds", 30, 5, 300);
                
            verboseLogging = builder
                .comment("Enable verbose logging for debugging")
                .define("verboseLogging", false);
                
            // Closes "general" so the file settings below start their own "files" section.
            builder.pop();
            
            builder.comment("File Synchronization Settings")
                   .push("files");
            
            syncOptionsFile = builder
                .comment("Sync options.txt (game settings)")
                .define("syncOptionsFile", true);
                
            syncServersFile = builder
                .comment("Sync servers.dat (server list)")
                .define("syncServersFile", true);
                
            syncKeybindings = builder
                .comment("Sync keybindings (Note: Only syncs the keybinding assignments, not hotbar contents)")
                .define("syncKeybindings", true);
                
            syncResourcePacks = builder
                .comment("Sync resource pack settings")
                .define("syncResourcePacks", true);
                
            syncShaderPacks = builder
                .comment("Sync shader pack settings")
                .define("syncShaderPacks", false);
                
            syncOptiFineSettings = builder
                .comment("Sync OptiFine settings (optionsof.txt, optionsshaders.txt)")
                .define("syncOptiFineSettings", true);
                
            // The validator accepts only String elements; the default list names the same two
            // files that syncOptiFineSettings describes.
            syncedFiles = builder
                .comment("Additional files to sync (relative to .minecraft folder)")
                .defineList("syncedFiles", 
                    List.of("optionsof.txt", "optionsshaders.txt"),
                    obj -> obj instanceof String);
                    
            // Closes "files", balancing the push above.
            builder.pop();
        }
    }
    
    // Convenience methods for accessing config values
    public boolean isAutoSyncEnabled() {
        // Each getter reads the static CLIENT holder, not instance state, so its result is the
        // same on every ConfigManager.
        return CLIENT.enableAutoSync.get();
    }
    
    public boolean isBackupsEnabled() {
        return CLIENT.enableBackups.get();
    }
    
    public int getMaxBackups() {
        return CLIENT.maxBackups.get();
    }
    
    public int getSyncInterval() {
        return CLIENT.syncIntervalSeconds.get();
    }
    
    public boolean isVerboseLogging() {
        return CLIENT.verboseLogging.get();
    }
    
    public boolean shouldSyncOptionsFile() {
        return CLIENT.syncOptionsFile.get();
    }
    
    public boolean shouldSyncServersFile() {
        return CLIENT.syncServersFile.get();
    }
    
    public boolean shouldSyncKeybindings() {
        return CLIENT.syncKeybindings.get();
    }
    
    public boolean shouldSyncResourcePacks() {
        return CLIENT.syncResourcePacks.get();
    }
    
    public boolean shouldSyncShaderPacks() {
        return CLIENT.syncShaderPacks.get();
    }
    
    public boolean shouldSyncOptiFineSettings() {
        return CLIENT.syncOptiFineSettings.get();
    }
    
    /**
     * Returns the list held by the config value, typed with a wildcard because defineList declares
     * it that way.
     */
    public List<? extends String> getAdditionalSyncedFiles() {
        return CLIENT.syncedFiles.get();
    }
}
