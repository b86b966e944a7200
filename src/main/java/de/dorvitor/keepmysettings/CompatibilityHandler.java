package de.dorvitor.keepmysettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.Logger;

/**
 * Handles version-specific file paths and compatibility across different Minecraft versions
 */
public class CompatibilityHandler {
    
    private static final Logger LOGGER = KeepMySettingsMod.getLogger();
    
    private final String minecraftVersion;
    private final Map<String, String> versionSpecificPaths = new HashMap<>();
    
    public CompatibilityHandler() {
        // Get Minecraft version safely
        this.minecraftVersion = getMinecraftVersionSafe();
        // Must follow the assignment above: the path table is chosen through isVersion and
        // isVersionRange, which both read minecraftVersion.
        this.initializeVersionSpecificPaths();
        LOGGER.debug("CompatibilityHandler initialized for Minecraft version: " + this.minecraftVersion);
    }
    
    /**
     * Only NoSuchMethodError and NoSuchFieldError are caught, so any other failure of the first
     * lookup propagates out of the constructor. If both lookups fail, "1.20.1" is returned, which
     * selects the 1.20.x entries in initializeVersionSpecificPaths.
     */
    private String getMinecraftVersionSafe() {
        try {
            return SharedConstants.m_183709_().getName();
        } catch (NoSuchMethodError | NoSuchFieldError e) {
            try {
                // Fallback: try different approach
                return SharedConstants.m_183709_().getId();
            } catch (NoSuchMethodError | NoSuchFieldError e2) {
                // Last resort: use a safe default
                LOGGER.warn("Could not determine Minecraft version automatically, using fallback 1.20.1");
                return "1.20.1";
            }
        }
    }
    
    /**
     * Branches are tried in order and only the first match adds entries. A version matching none,
     * such as "1.18.2", gets only the two base entries.
     */
    private void initializeVersionSpecificPaths() {
        // Base paths that exist in all supported versions
        versionSpecificPaths.put("options", "options.txt");
        versionSpecificPaths.put("servers", "servers.dat");
        
        // Version-specific paths
        if (isVersion("1.19.2") || isVersion("1.19.3") || isVersion("1.19.4")) {
            // 1.19.x versions
            versionSpecificPaths.put("realms_persistence", "realms_persistence.json");
        } else if (isVersion("1.20") || isVersionRange("1.20", "1.20.6")) {
            // 1.20.x versions
            versionSpecificPaths.put("realms_persistence", "realms_persistence.json");
            versionSpecificPaths.put("pack_format", "6"); // 1.20.x pack format
        } else if (isVersion("1.21") || minecraftVersion.startsWith("1.21.")) {
            // 1.21 versions
            versionSpecificPaths.put("realms_persistence", "realms_persistence.json");
            versionSpecificPaths.put("pack_format", "18"); // 1.21 pack format
        }
    }
    
    /**
     * Gets the correct Minecraft game directory for the current version using Minecraft class
     */
    public File getMinecraftDirectory() {
        Minecraft mc = Minecraft.m_91087_();
        File gameDir = mc.f_91069_;
        
        LOGGER.debug("Minecraft game directory: " + gameDir.getAbsolutePath());
        return gameDir;
    }
    
    /**
     * Gets version-specific file path for a given file type
     */
    public String getVersionSpecificPath(String fileType) {
        // Unknown keys come back unchanged, e.g. "usercache.json" yields "usercache.json".
        return versionSpecificPaths.getOrDefault(fileType, fileType);
    }
    
    /**
     * Checks if current Minecraft version matches the specified version
     */
    public boolean isVersion(String targetVersion) {
        return minecraftVersion.equals(targetVersion);
    }
    
    /**
     * Checks if current Minecraft version is within a version range
     */
    public boolean isVersionRange(String minVersion, String maxVersion) {
        return compareVersions(minecraftVersion, minVersion) >= 0 && 
               compareVersions(minecraftVersion, maxVersion) <= 0;
    }
    
    /**
     * Compares two version strings
     */
    private int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        
        int maxLength = Math.max(parts1.length, parts2.length);
        
        for (int i = 0; i < maxLength; i++) {
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            
            if (v1 != v2) {
                return Integer.compare(v1, v2);
            }
        }
        
        return 0;
    }
    
    /**
     * Gets the current Minecraft version
     */
    public String getCurrentVersion() {
        return minecraftVersion;
    }
    
    /**
     * Checks if a specific feature is supported in current version
     */
    public boolean isFeatureSupported(String feature) {
        // Unknown feature names fall through to true. The first three hold from 1.19.2 on.
        switch (feature) {
            case "chat_reports":
                return compareVersions(minecraftVersion, "1.19.2") >= 0;
            case "telemetry":
                return compareVersions(minecraftVersion, "1.19.2") >= 0;
            case "server_data_packs":
                return compareVersions(minecraftVersion, "1.19.2") >= 0;
            case "resource_pack_format_18":
                return isVersion("1.21");
            case "bundle_items":
                return isVersion("1.21");
            default:
                return true; // Default to supported
        }
    }
    
    /**
     * Gets list of settings files to sync based on current version
     */
    public String[] getSupportedSettingsFiles() {
        // A new array is built on each call, so callers may change it without affecting later
        // calls.
        return new String[]{
            "options.txt",
            "servers.dat", 
            "usercache.json",
            "usernamecache.json",
            "optionsof.txt",      // OptiFine settings
            "optionsshaders.txt"  // OptiFine shader settings
        };
    }
    
    /**
     * Gets list of directories to sync based on current version
     */
    public String[] getSupportedSettingsDirs() {
        return new String[]{
            "resourcepacks",
            "shaderpacks"
        };
    }
}
