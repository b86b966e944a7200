// Stand-in for the game's CommandSourceStack: answers a command in chat, here on standard output.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    public void m_81354_(Component message, boolean broadcastToAdmins) {
        System.out.println("[CHAT] " + message.getString());
    }

    public void m_81352_(Component message) {
        System.out.println("[ERROR] " + message.getString());
    }
}
