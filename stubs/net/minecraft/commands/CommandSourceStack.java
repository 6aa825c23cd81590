// Stand-in for Minecraft's CommandSourceStack; failures show in red, as in vanilla.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final Consumer<String> output;

    public CommandSourceStack(MinecraftServer server, int permissionLevel, Consumer<String> output) {
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /**
     * allowLogging is ignored in this stub, unlike Minecraft, where a true value may also
     * broadcast the message to operators.
     */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        output.accept(message.get().toString());
    }

    public void m_81352_(Component message) {
        output.accept("[RED] " + message);
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }
}
