// Stand-in for Forge's ModLoadingContext: registers the loading mod's config and loads its file.
package net.minecraftforge.fml;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext CONTEXT = new ModLoadingContext();

    /** Set by the loader to the id of the mod it loads. */
    public String activeModId;

    public static ModLoadingContext get() {
        return CONTEXT;
    }

    /** Loads config/<modid>-<type>.toml in the game directory into the spec. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        Path configDir = Minecraft.m_91087_().f_91069_.toPath().resolve("config");
        spec.load(configDir.resolve(activeModId + "-" + type.name().toLowerCase() + ".toml"));
    }
}
