/*
 * Keeps Minecraft settings files in step with a shared store by reacting to game events and
 * calling into a SettingsManager. Mod load completion, a local player login and a client level
 * load pull files from the store, while a local player logout and a client level unload push them
 * back. A client tick counter drives periodic pushes, which happen only when auto sync is enabled,
 * a load has already run in this handler, and the manager reports that a monitored file changed.
 * The public force and reset methods let other code trigger a copy or restart the countdown
 * directly.
 */
package de.dorvitor.keepmysettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;

import org.apache.logging.log4j.Logger;

/**
 * Event handler for settings synchronization events
 * Handles world loading, player login/logout, and periodic synchronization
 */
public class SettingsEventHandler {

    private static final Logger LOGGER = KeepMySettingsMod.getLogger();

    private final SettingsManager settingsManager;
    /**
     * Counts END-phase client ticks while a level is present, and returns to zero each time the
     * interval elapses or resetSyncTimer is called.
     */
    private int tickCounter = 0;
    /**
     * Interval in ticks: the configured value is multiplied by 20, so a configured 30 gives 600
     * ticks, which the log line in onClientTick reports back as 30 seconds.
     */
    private int syncInterval;
    /**
     * Holds back periodic saves until the store has been read at least once. It is set even when
     * the manager skipped the load because auto sync is off.
     */
    private boolean hasLoadedSettings = false;
    private boolean initialLoadComplete = false;

    public SettingsEventHandler(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
        this.syncInterval = KeepMySettingsMod.getConfigManager().getSyncInterval() * 20;
    }

    @SubscribeEvent
    public void onLoadComplete(FMLLoadCompleteEvent event) {
        // Fires when all mods are loaded
        LOGGER.debug("KeepMySettings: Load complete, initializing settings sync...");

        // Guards against a repeat delivery of this event running the initial load a second time.
        if (!initialLoadComplete) {
            // Load settings on first successful startup
            settingsManager.loadSettingsFromAppData();
            hasLoadedSettings = true;
            initialLoadComplete = true;
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only run on client side
        if (event.getEntity() instanceof LocalPlayer) {
            LOGGER.debug("Player logged in, checking for settings updates...");

            settingsManager.loadSettingsFromAppData();
            hasLoadedSettings = true;
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only run on client side - check if it's the local player
        if (event.getEntity() instanceof LocalPlayer) {
            LOGGER.debug("Player logged out, saving current settings...");

            settingsManager.saveSettingsToAppData();
        }
    }

    @SubscribeEvent
    public void onWorldLoad(LevelEvent.Load event) {
        // Only process for client-side levels
        if (event.getLevel().m_5776_()) {
            LOGGER.debug("World loaded, syncing settings...");

            settingsManager.loadSettingsFromAppData();
            hasLoadedSettings = true;
        }
    }

    @SubscribeEvent
    public void onWorldUnload(LevelEvent.Unload event) {
        // Only process for client-side levels
        if (event.getLevel().m_5776_()) {
            LOGGER.debug("World unloaded, saving settings...");

            settingsManager.saveSettingsToAppData();
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both the START and END phases, and counting only END gives one
        // increment per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();

        // Only sync while in a world
        if (mc.f_91073_ == null) {
            return;
        }

        tickCounter++;

        // Update sync interval from config (in case it was changed)
        int newSyncInterval = KeepMySettingsMod.getConfigManager().getSyncInterval() * 20;
        if (newSyncInterval != syncInterval) {
            syncInterval = newSyncInterval;
            LOGGER.debug("Updated sync interval to {} ticks ({} seconds)", syncInterval, syncInterval / 20);
        }

        // Periodically check for settings changes and sync
        if (tickCounter >= syncInterval) {
            tickCounter = 0;

            if (KeepMySettingsMod.getConfigManager().isAutoSyncEnabled() && hasLoadedSettings) {
                checkAndSyncSettings();
            }
        }
    }

    private void checkAndSyncSettings() {
        try {
            // Check if any monitored files have changed
            if (settingsManager.hasSettingsChanged()) {
                if (KeepMySettingsMod.getConfigManager().isVerboseLogging()) {
                    LOGGER.debug("Settings changed detected, syncing...");
                }

                settingsManager.saveSettingsToAppData();
            }

        } catch (Exception e) {
            LOGGER.error("Error during settings sync check", e);
        }
    }

    /**
     * Force sync settings immediately
     */
    public void forceSyncSettings() {
        LOGGER.info("Force syncing settings...");

        try {
            settingsManager.saveSettingsToAppData();
            LOGGER.info("Settings force sync completed");
        } catch (Exception e) {
            LOGGER.error("Error during force sync", e);
        }
    }

    /**
     * Force load settings immediately
     */
    public void forceLoadSettings() {
        LOGGER.info("Force loading settings...");

        try {
            settingsManager.loadSettingsFromAppData();
            LOGGER.info("Settings force load completed");
        } catch (Exception e) {
            LOGGER.error("Error during force load", e);
        }
    }

    /**
     * Reset sync timer
     */
    public void resetSyncTimer() {
        // Pushes the next periodic check a full interval away without changing the interval
        // itself.
        this.tickCounter = 0;
    }
}
