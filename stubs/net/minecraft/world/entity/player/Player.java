// Stand-in for the game's Player: shows a message in the action bar or in chat, here on standard output.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public class Player {
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[ACTION BAR] " : "[CHAT] ") + message.getString());
    }
}
