// Stand-in for the game's LevelAccessor: a level, on the client or the server side.
package net.minecraft.world.level;

public interface LevelAccessor {
    boolean m_5776_();
}
