// Stand-in for the game's Commands: starts a command tree with a literal word.
package net.minecraft.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class Commands {
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }
}
