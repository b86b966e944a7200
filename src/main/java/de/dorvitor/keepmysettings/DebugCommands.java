/*
 * Adds a client-side chat command, keepmysettings, with three subcommands: debug, save and load.
 * Each subcommand runs a static helper that fetches the SettingsManager from KeepMySettingsMod and
 * reports to the command source. That manager comes from a static getter that stays null until mod
 * setup creates it. Each helper therefore checks for null first and catches any exception, logging
 * it and reporting its message instead.
 */
package de.dorvitor.keepmysettings;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.Logger;

public class DebugCommands {
    
    private static final Logger LOGGER = KeepMySettingsMod.getLogger();
    
    /**
     * Static because the class itself, not an instance, is registered on the Forge event bus.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // Each child node hangs off the keepmysettings root node, which is built the same way, so
        // a subcommand is entered after the root word.
        dispatcher.register(Commands.m_82127_("keepmysettings")
            .then(Commands.m_82127_("debug")
                .executes(context -> {
                    debugInfo(context.getSource());
                    // Returns 1 even when the helper reported an error, since every helper catches
                    // its own failures.
                    return 1;
                }))
            .then(Commands.m_82127_("save")
                .executes(context -> {
                    forceSave(context.getSource());
                    return 1;
                }))
            .then(Commands.m_82127_("load")
                .executes(context -> {
                    forceLoad(context.getSource());
                    return 1;
                }))
        );
    }
    
    private static void debugInfo(CommandSourceStack source) {
        try {
            // Test die Pfade
            SettingsManager settingsManager = KeepMySettingsMod.getSettingsManager();
            if (settingsManager != null) {
                // The paths are only read and printed here; nothing is created on disk.
                String storagePath = settingsManager.getSettingsStorePath().toString();
                String backupPath = settingsManager.getBackupsPath().toString();
                
                source.m_81354_(Component.m_237113_("KeepMySettings Debug Info:"), false);
                source.m_81354_(Component.m_237113_("Storage Path: " + storagePath), false);
                source.m_81354_(Component.m_237113_("Backup Path: " + backupPath), false);
                
                // Teste ob Verzeichnisse existieren
                boolean storageExists = settingsManager.getSettingsStorePath().toFile().exists();
                boolean backupExists = settingsManager.getBackupsPath().toFile().exists();
                
                source.m_81354_(Component.m_237113_("Storage Exists: " + storageExists), false);
                source.m_81354_(Component.m_237113_("Backup Exists: " + backupExists), false);
            } else {
                // Reached when neither common setup nor the client-setup fallback has created the
                // manager yet.
                source.m_81352_(Component.m_237113_("SettingsManager is null!"));
            }
        } catch (Exception e) {
            LOGGER.error("Error in debug command", e);
            source.m_81352_(Component.m_237113_("Error: " + e.getMessage()));
        }
    }
    
    /**
     * Same pattern as debugInfo; the success line is sent only after saveSettingsToAppData returns
     * without throwing.
     */
    private static void forceSave(CommandSourceStack source) {
        try {
            SettingsManager settingsManager = KeepMySettingsMod.getSettingsManager();
            if (settingsManager != null) {
                settingsManager.saveSettingsToAppData();
                source.m_81354_(Component.m_237113_("Settings saved to AppData"), false);
            } else {
                source.m_81352_(Component.m_237113_("SettingsManager is null!"));
            }
        } catch (Exception e) {
            LOGGER.error("Error in save command", e);
            source.m_81352_(Component.m_237113_("Save failed: " + e.getMessage()));
        }
    }
    
    private static void forceLoad(CommandSourceStack source) {
        try {
            SettingsManager settingsManager = KeepMySettingsMod.getSettingsManager();
            if (settingsManager != null) {
                settingsManager.loadSettingsFromAppData();
                source.m_81354_(Component.m_237113_("Settings loaded from AppData"), false);
            } else {
                source.m_81352_(Component.m_237113_("SettingsManager is null!"));
            }
        } catch (Exception e) {
            LOGGER.error("Error in load command", e);
            source.m_81352_(Component.m_237113_("Load failed: " + e.getMessage()));
        }
    }
}
