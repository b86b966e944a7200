// Stand-in for Forge's ModLoadingContext: registers the loading mod's config file for the loader to load.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext CONTEXT = new ModLoadingContext();

    /** Set by the loader to the id of the mod it loads. */
    public String activeModId;
    /** Each registered spec with its file; the loader loads them once, before common setup. */
    public final Map<ForgeConfigSpec, Path> configs = new LinkedHashMap<>();

    public static ModLoadingContext get() {
        return CONTEXT;
    }

    /** Registers config/<modid>-<type>.toml in the game directory for the spec. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        Path configDir = Minecraft.m_91087_().f_91069_.toPath().resolve("config");
        configs.put(spec, configDir.resolve(activeModId + "-" + type.name().toLowerCase() + ".toml"));
    }
}
