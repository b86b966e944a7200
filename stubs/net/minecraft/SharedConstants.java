// Stand-in for the game's SharedConstants: the running game version, from the system property minecraft.version.
package net.minecraft;

public class SharedConstants {
    public static WorldVersion m_183709_() {
        return new WorldVersion(System.getProperty("minecraft.version", "1.20.1"));
    }

    public record WorldVersion(String getName) {
        public String getId() {
            return getName;
        }
    }
}
