package de.dorvitor.keepmysettings;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(KeepMySettingsMod.MODID)
public class KeepMySettingsMod {
    
    public static final String MODID = "keepmysettings";
    public static final String MOD_NAME = "KeepMySettings";
    public static final String VERSION = "1.0.0";
    
    private static final Logger LOGGER = LogManager.getLogger();
    
    // Mod instances
    private static SettingsManager settingsManager;
    private static ConfigManager configManager;
    private static CompatibilityHandler compatibilityHandler;
    
    /**
     * Runs while Forge constructs the mod; the listeners added here fire later in loading.
     * register(this) subscribes instance handlers such as onServerStarting.
     */
    public KeepMySettingsMod() {
        // Get the mod event bus
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // Register common and client setup events
        modEventBus.addListener(this::setup);
        modEventBus.addListener(this::doClientStuff);
        
        // The client config is loaded and the key mappings are gathered before common setup, so both
        // are registered here.
        configManager = new ConfigManager();
        LOGGER.debug("ConfigManager initialized");
        KeybindingHandler.registerKeybindings();
        LOGGER.debug("Keybindings registered");
        
        // Register server starting event
        MinecraftForge.EVENT_BUS.register(this);
        
        LOGGER.info("KeepMySettings mod initializing...");
    }
    
    /**
     * Order matters: SettingsManager takes both other instances, so they are created first.
     * ConfigManager, which registers the client config, is created in the constructor.
     */
    private void setup(final FMLCommonSetupEvent event) {
        LOGGER.info("KeepMySettings common setup");
        
        // Initialize instances first in correct order
        compatibilityHandler = new CompatibilityHandler();
        LOGGER.debug("CompatibilityHandler initialized");
        
        // Now pass the initialized instances to SettingsManager
        settingsManager = new SettingsManager(configManager, compatibilityHandler);
        LOGGER.debug("SettingsManager initialized");
        
        // Register our event handler
        SettingsEventHandler settingsEventHandler = new SettingsEventHandler(settingsManager);
        MinecraftForge.EVENT_BUS.register(settingsEventHandler);
        // FMLLoadCompleteEvent is a mod lifecycle event, posted on the mod bus.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(settingsEventHandler::onLoadComplete);
        // Registered as a class, so only its static handlers are subscribed.
        MinecraftForge.EVENT_BUS.register(DebugCommands.class);
        LOGGER.debug("Event handlers registered");
    }
    
    /**
     * enqueueWork runs the task on the main thread after the parallel setup phase. The null checks
     * rebuild only missing instances; the event handlers registered in setup are not registered
     * again here.
     */
    private void doClientStuff(final FMLClientSetupEvent event) {
        LOGGER.info("KeepMySettings client setup");
        
        // Use enqueueWork to ensure everything is initialized
        event.enqueueWork(() -> {
            if (settingsManager == null) {
                LOGGER.warn("SettingsManager was null, initializing in client setup...");
                if (configManager == null) {
                    configManager = new ConfigManager();
                }
                if (compatibilityHandler == null) {
                    compatibilityHandler = new CompatibilityHandler();
                }
                settingsManager = new SettingsManager(configManager, compatibilityHandler);
            }
        });
    }
    
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("KeepMySettings: Server starting");
    }
    
    // Static getters for other classes to access managers
    public static SettingsManager getSettingsManager() {
        return settingsManager;
    }
    
    public static ConfigManager getConfigManager() {
        return configManager;
    }
    
    public static CompatibilityHandler getCompatibilityHandler() {
        return compatibilityHandler;
    }
    
    public static Logger getLogger() {
        return LOGGER;
    }
}
