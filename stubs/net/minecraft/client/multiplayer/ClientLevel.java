// Stand-in for the game's ClientLevel: the level the client shows.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.LevelAccessor;

public class ClientLevel implements LevelAccessor {
    @Override
    public boolean m_5776_() {
        return true;
    }
}
