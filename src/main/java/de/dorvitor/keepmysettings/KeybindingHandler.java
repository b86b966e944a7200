/*
 * Gives the mod three client key mappings, for saving, loading and reporting the auto-sync
 * setting, and acts on them during play. registerKeybindings, run from the mod constructor, wires
 * two listeners. An instance goes on the Forge bus, where its onKeyInput handles key events, and
 * the static onKeyRegister goes on the mod bus, where it creates the mappings and registers them.
 * The mapping fields stay null until that registration event fires, so onKeyInput and the getters
 * must cope with null. Actions go through KeepMySettingsMod's static getters and answer the player
 * with a message.
 */
package de.dorvitor.keepmysettings;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.Logger;

/**
 * Handles key bindings for the KeepMySettings mod
 */
@OnlyIn(Dist.CLIENT)
public class KeybindingHandler {
    
    private static final Logger LOGGER = KeepMySettingsMod.getLogger();
    
    // Key binding category
    public static final String KEYBINDING_CATEGORY = "key.categories.keepmysettings";
    
    // Key bindings
    private static KeyMapping saveSettingsKey;
    private static KeyMapping loadSettingsKey;
    private static KeyMapping toggleAutoSyncKey;
    
    /**
     * The instance registration reaches onKeyInput, an instance method; the static onKeyRegister
     * is attached separately with addListener on the mod bus.
     */
    public static void registerKeybindings() {
        // Register to MinecraftForge event bus for key input events
        MinecraftForge.EVENT_BUS.register(new KeybindingHandler());
        
        // Register to FML event bus for key mapping events
        FMLJavaModLoadingContext.get().getModEventBus().addListener(KeybindingHandler::onKeyRegister);
        
        LOGGER.debug("Registered KeepMySettings keybindings");
    }
    
    /**
     * Assigns the static fields before registering them, so they are non-null from this event on;
     * 296, 297 and 298 are only defaults that the player can rebind.
     */
    @SubscribeEvent
    public static void onKeyRegister(RegisterKeyMappingsEvent event) {
        // Create key bindings (don't set to unknown initially)
        // GLFW key codes: F7=296, F8=297, F9=298
        saveSettingsKey = new KeyMapping(
            "key.keepmysettings.save_settings", // Translation key
            InputConstants.Type.KEYSYM,         // Key type
            296,                                // Default key F7
            KEYBINDING_CATEGORY                 // Category
        );
        
        loadSettingsKey = new KeyMapping(
            "key.keepmysettings.load_settings", // Translation key
            InputConstants.Type.KEYSYM,         // Key type  
            297,                                // Default key F8
            KEYBINDING_CATEGORY                 // Category
        );
        
        toggleAutoSyncKey = new KeyMapping(
            "key.keepmysettings.toggle_auto_sync", // Translation key
            InputConstants.Type.KEYSYM,            // Key type
            298,                                   // Default key F9
            KEYBINDING_CATEGORY                    // Category
        );
        
        // Register the key bindings
        event.register(saveSettingsKey);
        event.register(loadSettingsKey);
        event.register(toggleAutoSyncKey);
    }
    
    @SubscribeEvent
    public void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        
        // Only handle keys when in game and not in a menu
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        
        // Handle manual save
        if (saveSettingsKey != null && saveSettingsKey.m_90859_()) {
            handleSaveSettings();
        }
        // Handle manual load
        else if (loadSettingsKey != null && loadSettingsKey.m_90859_()) {
            handleLoadSettings();
        }
        // Handle toggle auto sync
        else if (toggleAutoSyncKey != null && toggleAutoSyncKey.m_90859_()) {
            handleToggleAutoSync();
        }
    }
    
    /**
     * A null manager does nothing and shows nothing; only a thrown exception shows the save_failed
     * message, through the same f_91074_ that the caller checked.
     */
    private void handleSaveSettings() {
        try {
            SettingsManager settingsManager = KeepMySettingsMod.getSettingsManager();
            if (settingsManager != null) {
                settingsManager.saveSettingsToAppData();
                Minecraft.m_91087_().f_91074_.m_5661_(
                    Component.m_237115_("message.keepmysettings.settings_saved"), 
                    true
                );
                LOGGER.debug("Manual settings save triggered by keybinding");
            }
        } catch (Exception e) {
            LOGGER.error("Error during manual settings save", e);
            Minecraft.m_91087_().f_91074_.m_5661_(
                Component.m_237115_("message.keepmysettings.save_failed"), 
                true
            );
        }
    }
    
    /**
     * Mirrors handleSaveSettings, using loadSettingsFromAppData and the load messages.
     */
    private void handleLoadSettings() {
        try {
            SettingsManager settingsManager = KeepMySettingsMod.getSettingsManager();
            if (settingsManager != null) {
                settingsManager.loadSettingsFromAppData();
                Minecraft.m_91087_().f_91074_.m_5661_(
                    Component.m_237115_("message.keepmysettings.settings_loaded"), 
                    true
                );
                LOGGER.debug("Manual settings load triggered by keybinding");
            }
        } catch (Exception e) {
            LOGGER.error("Error during manual settings load", e);
            Minecraft.m_91087_().f_91074_.m_5661_(
                Component.m_237115_("message.keepmysettings.load_failed"), 
                true
            );
        }
    }
    
    /**
     * Reads isAutoSyncEnabled each time it runs, so the reported state follows the currently
     * loaded config. The message is a fixed English string given to m_237113_, whereas the save
     * and load handlers pass message.keepmysettings keys to m_237115_.
     */
    private void handleToggleAutoSync() {
        try {
            ConfigManager configManager = KeepMySettingsMod.getConfigManager();
            if (configManager != null) {
                boolean currentAutoSync = configManager.isAutoSyncEnabled();
                // Only reports the current state; the config file must be edited to change it
                String status = currentAutoSync ? "enabled" : "disabled";
                Minecraft.m_91087_().f_91074_.m_5661_(
                    Component.m_237113_("Auto sync is currently " + status + ". Change in config file to toggle."), 
                    true
                );
                LOGGER.debug("Auto sync toggle requested - current status: {}", status);
            }
        } catch (Exception e) {
            // Unlike the other handlers, a failure here is only logged and the player sees no
            // message.
            LOGGER.error("Error during auto sync toggle", e);
        }
    }
    
    // Public getters for other classes
    public static KeyMapping getSaveSettingsKey() {
        return saveSettingsKey;
    }
    
    public static KeyMapping getLoadSettingsKey() {
        return loadSettingsKey;
    }
    
    public static KeyMapping getToggleAutoSyncKey() {
        return toggleAutoSyncKey;
    }
}
