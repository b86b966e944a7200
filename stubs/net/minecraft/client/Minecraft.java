// Stand-in for the game's Minecraft client: its game directory, level, player and open screen.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }
}
