// Stand-in for Forge's ModConfig: the kinds of mod config.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        CLIENT
    }
}
