/*
 * Checks the version-dependent answers of CompatibilityHandler. The first test sets the game
 * version through the minecraft.version system property, starts the client and queries the mod's
 * own handler. The parameterized test builds a fresh handler for each CSV row without starting the
 * game. SharedConstants reads the property and falls back to 1.20.1, and ClientSession clears it
 * after every test so no version leaks into the next one.
 */
package de.dorvitor.keepmysettings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CompatibilityHandlerTest extends ClientSession {

    @Test
    void versionQueriesForTheRunningGame() throws Exception {
        System.setProperty("minecraft.version", "1.20.1");
        start();

        CompatibilityHandler handler = KeepMySettingsMod.getCompatibilityHandler();
        assertEquals("1.20.1", handler.getCurrentVersion());
        assertEquals(gameDir.toFile(), handler.getMinecraftDirectory());
        // The test expects pack_format to give 6 for 1.20.1, options to map to its file name, and
        // an unlisted key such as usercache.json to come back unchanged.
        assertEquals("6", handler.getVersionSpecificPath("pack_format"));
        assertEquals("options.txt", handler.getVersionSpecificPath("options"));
        assertEquals("usercache.json", handler.getVersionSpecificPath("usercache.json"));
        assertTrue(handler.isVersion("1.20.1"));
        // 1.20.1 lies inside 1.20 to 1.20.6 but below 1.20.2, so only the first range holds.
        assertTrue(handler.isVersionRange("1.20", "1.20.6"));
        assertFalse(handler.isVersionRange("1.20.2", "1.21"));
        assertTrue(handler.isFeatureSupported("telemetry"));
        assertFalse(handler.isFeatureSupported("bundle_items"));
        // A feature name the handler does not list is expected to count as supported.
        assertTrue(handler.isFeatureSupported("unknown_feature"));
        assertEquals(6, handler.getSupportedSettingsFiles().length);
        assertArrayEquals(new String[] {"resourcepacks", "shaderpacks"}, handler.getSupportedSettingsDirs());
    }

    @ParameterizedTest
    @CsvSource({
        "1.19.2, realms_persistence.json, pack_format, true, false",
        "1.21, realms_persistence.json, 18, true, true",
        "1.21.1, realms_persistence.json, 18, true, false"})
    void pathsAndFeaturesFollowTheVersion(String version, String realms, String packFormat, boolean chatReports,
            boolean bundles) {
        System.setProperty("minecraft.version", version);

        // No start() here, so only the property set just above decides the version.
        CompatibilityHandler handler = new CompatibilityHandler();

        // The 1.19.2 row expects pack_format back as the bare key, with no number. Bundle items
        // and pack format 18 are expected for 1.21 only, not 1.21.1.
        assertEquals(realms, handler.getVersionSpecificPath("realms_persistence"));
        assertEquals(packFormat, handler.getVersionSpecificPath("pack_format"));
        assertEquals(chatReports, handler.isFeatureSupported("chat_reports"));
        assertEquals(bundles, handler.isFeatureSupported("bundle_items"));
        assertEquals(bundles, handler.isFeatureSupported("resource_pack_format_18"));
    }
}
